/*
 * Returns TorrentsConverter for Torrents responses and leaves every other type to the string
 * converter factory it extends.
 */
package app.video.services.rutor;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import app.video.network.StringResponseConverterFactory;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class TorrentsConverterFactory extends StringResponseConverterFactory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Exact class match, so subclasses of Torrents fall through to the parent.
        if (type == Torrents.class) {
            return new TorrentsConverter();
        }
        return super.responseBodyConverter(type, annotations, retrofit);
    }

}
