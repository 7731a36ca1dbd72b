/*
 * Retrofit converter factory that parses YohohoTorrents responses with YohohoTorrentsConverter and
 * passes every other type to the inherited string-response factory. The URL lookup does not use
 * it; fetchUrls builds its client with a JSON converter.
 */
package dkc.video.services.yohoho;

import app.video.network.StringResponseConverterFactory;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class YohohoTorrentsConverterFactory extends StringResponseConverterFactory {
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type == YohohoTorrents.class) return new YohohoTorrentsConverter();
        return super.responseBodyConverter(type, annotations, retrofit);
    }
}
