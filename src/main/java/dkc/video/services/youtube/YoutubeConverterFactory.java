/*
 * Supplies a Retrofit converter factory that parses responses declared as YoutubeVideo with
 * YoutubeVideoConverter and passes every other type to the inherited string-response handling.
 */
package dkc.video.services.youtube;

import app.video.network.StringResponseConverterFactory;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class YoutubeConverterFactory extends StringResponseConverterFactory {
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The check is exact type identity, so subclasses of YoutubeVideo or wrapped types fall
        // through to the parent factory.
        if (type == YoutubeVideo.class)
            return new YoutubeVideoConverter();
        return super.responseBodyConverter(type, annotations, retrofit);
    }
}
