/*
 * Gives Retrofit a converter that parses M3U8Playlist responses and one that reads String
 * responses. Returning null for any other type lets Retrofit fall through to its next factory.
 */
package dkc.video.services.m3u8;

import app.video.network.StringResponseConverter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class M3U8ConverterFactory extends Converter.Factory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                           Annotation[] annotations, Retrofit retrofit) {
        if (type == M3U8Playlist.class) {
            return new M3U8ResponseConverter();
        } else if (type == String.class) {
            return new StringResponseConverter();
        }
        return null;
    }
}
