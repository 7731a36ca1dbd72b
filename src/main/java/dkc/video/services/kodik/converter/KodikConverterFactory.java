/*
 * Supplies Retrofit response converters: a body requested as KodikIframeResponse is parsed by
 * KodikVideoConverter, and every other type goes to the StringResponseConverterFactory parent.
 */
package dkc.video.services.kodik.converter;

import app.video.network.StringResponseConverterFactory;

import dkc.video.services.kodik.model.KodikIframeResponse;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class KodikConverterFactory extends StringResponseConverterFactory {
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(
            Type type, Annotation[] annotations, Retrofit retrofit) {
        // The check is on exact class identity, so a subclass or generic wrapper of
        // KodikIframeResponse falls through to the parent.
        if (type == KodikIframeResponse.class) {
            return new KodikVideoConverter();
        }
        return super.responseBodyConverter(type, annotations, retrofit);
    }
}
