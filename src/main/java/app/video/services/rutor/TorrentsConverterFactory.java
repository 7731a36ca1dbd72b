package app.video.services.rutor;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import app.video.network.StringResponseConverterFactory;

import okhttp3.d0;

import retrofit2.f;
import retrofit2.q;

/**
 * Sends Torrents responses to TorrentsConverter; every other type goes to the string-based parent
 * converter.
 */
public class TorrentsConverterFactory extends StringResponseConverterFactory {

    @Override
    public f<d0, ?> responseBodyConverter(Type type, Annotation[] annotations, q retrofit) {
        if (type == Torrents.class) {
            return new TorrentsConverter();
        }
        return super.responseBodyConverter(type, annotations, retrofit);
    }

}
