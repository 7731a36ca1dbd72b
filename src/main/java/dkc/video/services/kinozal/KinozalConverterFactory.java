/*
 * Routes Retrofit responses for this tracker by exact class identity. Details and torrent lists
 * get their HTML converters, and any other type falls back to the inherited string-based factory.
 */
package dkc.video.services.kinozal;

import app.video.network.StringResponseConverterFactory;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class KinozalConverterFactory extends StringResponseConverterFactory {
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit2) {
        if (type == KinozalDetails.class) {
            return new KinozalDetailsConverter();
        } else if (type == KinozalTorrents.class) {
            return new KinozalTorrentsConverter();
        }
        return super.responseBodyConverter(type, annotations, retrofit2);
    }
}
