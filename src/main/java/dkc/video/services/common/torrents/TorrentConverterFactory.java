/*
 * Picks the converter by target type: responses declared as Torrent2 are decoded by
 * TorrentResponseConverter, and every other type is left to the inherited factory.
 */
package dkc.video.services.common.torrents;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import app.video.network.StringResponseConverterFactory;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class TorrentConverterFactory extends StringResponseConverterFactory {
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type == Torrent2.class) return new TorrentResponseConverter();
        return super.responseBodyConverter(type, annotations, retrofit);
    }
}
