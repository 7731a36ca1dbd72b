/*
 * Retrofit converter factory that picks a body converter by response type: Vid and IframeResponse
 * get the page-parsing converters, and any other type is left to StringResponseConverterFactory.
 */
package dkc.video.services.videocdn.converters;

import app.video.network.StringResponseConverterFactory;

import dkc.video.services.videocdn.model.IframeResponse;
import dkc.video.services.videocdn.model.Vid;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class VideoCdnConverterFactory extends StringResponseConverterFactory {

    public VideoCdnConverterFactory() {
        super();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                          Annotation[] annotations, Retrofit retrofit) {
        // The == checks match only those exact classes, so subclasses or parameterized types fall
        // through to the parent factory. A new converter is created on each call.
        if (type == Vid.class)
            return new VidConverter();
        else if (type == IframeResponse.class)
            return new TranslationFilesConverter();
        else return super.responseBodyConverter(type, annotations, retrofit);
    }
}
