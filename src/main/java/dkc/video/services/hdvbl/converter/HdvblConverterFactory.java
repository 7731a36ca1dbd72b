/*
 * Routes Vid responses to VidConverter so an iframe page is parsed into a player config; every
 * other type goes to the parent factory.
 */
package dkc.video.services.hdvbl.converter;

import app.video.network.StringResponseConverterFactory;
import dkc.video.services.hdvbl.model.Vid;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class HdvblConverterFactory extends StringResponseConverterFactory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit
            retrofit) {
        // The check is by exact class identity, so only Vid itself matches, not a List of Vid.
        if (type == Vid.class)
            return new VidConverter();
        return super.responseBodyConverter(type, annotations, retrofit);
    }
}
