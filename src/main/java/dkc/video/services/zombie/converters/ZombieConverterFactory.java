/*
 * Routes Retrofit response types to custom parsers: Vid and ZombiePlaylistObj go to the HTML
 * converters, M3U8Playlist to the playlist parser, and everything else to the inherited string
 * handling.
 */
package dkc.video.services.zombie.converters;

import app.video.network.StringResponseConverterFactory;

import dkc.video.services.m3u8.M3U8Playlist;
import dkc.video.services.m3u8.M3U8ResponseConverter;
import dkc.video.services.zombie.model.Vid;
import dkc.video.services.zombie.model.ZombiePlaylistConfig;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class ZombieConverterFactory extends StringResponseConverterFactory {
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Matching is by exact class identity, so parameterized or subclass types are not caught
        // here and go to the parent factory.
        if (type == Vid.class)
            return new VidConverter();
        if (type == ZombiePlaylistConfig.ZombiePlaylistObj.class)
            return new PlaylistConverter();
        if (type == M3U8Playlist.class)
            return new M3U8ResponseConverter();
        return super.responseBodyConverter(type, annotations, retrofit);
    }
}
