/*
 * Turns a Retrofit response body into an M3U8Playlist using a fresh M3U8Parser. Any exception,
 * such as a non-numeric bandwidth, is logged and replaced by an empty playlist. The stream and
 * body are closed in finally on both paths.
 */
package dkc.video.services.m3u8;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

import retrofit2.Converter;

import timber.log.Timber;

public class M3U8ResponseConverter implements Converter<ResponseBody, M3U8Playlist> {
    @Override
    public M3U8Playlist convert(ResponseBody value) throws IOException {
        InputStream stream = value.byteStream();
        M3U8Playlist result;
        try {
            M3U8Parser parser = new M3U8Parser();
            result = parser.parse(stream);
        } catch (Exception e) {
            Timber.e(e, "parseError");
            result = new M3U8Playlist();
        } finally {
            stream.close();
            value.close();
        }
        return result;
    }
}
