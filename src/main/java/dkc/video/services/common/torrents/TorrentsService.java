package dkc.video.services.common.torrents;

import app.video.network.SafeHttpClient;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;

import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Url;

/**
 * Downloads a .torrent file and reads it into a Torrent2.
 */
public class TorrentsService {

    interface Api {
        @GET
        Observable<Torrent2> torrent(@Url HttpUrl url, @HeaderMap Map<String, String> headers);
    }

    /**
     * A null url gives an empty stream.
     */
    public static Observable<Torrent2> downloadTorrent(HttpUrl url, Map<String, String> headers) {
        if (url == null) return Observable.empty();
        return new SafeHttpClient().buildRetrofit(url.resolve("/").toString(), new TorrentConverterFactory(), 2)
                .create(Api.class)
                .torrent(url, headers != null ? headers : new HashMap<String, String>());
    }
}
