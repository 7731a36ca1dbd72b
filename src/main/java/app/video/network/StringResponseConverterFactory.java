package app.video.network;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Фабрика конвертеров: создаёт конвертер только для ответов типа String
 */
public class StringResponseConverterFactory extends Converter.Factory {

    /**
     * The match is by identity on the declared type, so any other type, generic or wrapped, falls
     * through to later factories.
     */
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type == String.class) {
            return new StringResponseConverter();
        }
        // other types are left to the other converter factories
        return null;
    }
}
