package dkc.video.services.tlook.converters;

import app.video.network.StringResponseConverterFactory;

import dkc.video.services.common.torrents.MagnetResult;
import dkc.video.services.tlook.Torrents;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The search and magnet answers are JSON; everything else is read as a string.
 */
public class ClientConfig extends StringResponseConverterFactory {
    private final GsonConverterFactory gson = GsonConverterFactory.create();

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type == Torrents.class || type == MagnetResult.class)
            return gson.responseBodyConverter(type, annotations, retrofit);
        return super.responseBodyConverter(type, annotations, retrofit);
    }
}
