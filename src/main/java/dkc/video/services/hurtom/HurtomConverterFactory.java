/*
 * Chooses a response converter by the exact return type of a tracker call: search results, topic
 * links and login results each get their own converter, and any other type falls through to the
 * parent factory.
 */
package dkc.video.services.hurtom;

import app.video.network.StringResponseConverterFactory;
import dkc.video.services.entities.SourceInfo;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class HurtomConverterFactory extends StringResponseConverterFactory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type == SearchResults.class)
            return new HurtomSearchConverter();
        if (type == TorrentLink.class)
            return new HurtomDetailsConverter();
        if (type == SourceInfo.class)
            return new HurtomUserConverter();
        // Types are compared by identity, so a List or other generic type never matches the three
        // cases above.
        return super.responseBodyConverter(type, annotations, retrofit);
    }
}
