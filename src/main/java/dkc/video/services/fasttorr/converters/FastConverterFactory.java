/*
 * Chooses response converters by exact target type: SearchResults goes to FastSearchConverter,
 * Torrents to FastTorrentsConverter, and every other type, such as the String film page, to the
 * parent factory.
 */
package dkc.video.services.fasttorr.converters;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import app.video.network.StringResponseConverterFactory;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class FastConverterFactory extends StringResponseConverterFactory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type == SearchResults.class) return new FastSearchConverter();
        if (type == Torrents.class) return new FastTorrentsConverter();
        return super.responseBodyConverter(type, annotations, retrofit);
    }
}
