/*
 * Picks a response converter by the exact requested type: Media and SourceInfo get their own
 * converters, and every other type falls through to the parent string-response factory.
 */
package dkc.video.services.ustore.converters;

import app.video.network.StringResponseConverterFactory;
import dkc.video.services.ustore.model.Media;
import dkc.video.services.ustore.model.SourceInfo;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class MediaConverterFactory extends StringResponseConverterFactory {
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The match is by identity with the raw class, so a parameterized or subclass type is not
        // caught here and goes to the parent.
        if (type == Media.class)
            return new MediaConverter();

        if (type == SourceInfo.class)
            return new SourceInfoConverter();

        return super.responseBodyConverter(type, annotations, retrofit);
    }
}
