/*
 * Downloads an HLS master playlist and turns its variants into VideoStream objects. fetchPlaylist
 * makes the request with a default User-Agent and retries. It records the final request url on the
 * playlist and drops playlists with no variants. loadStreams maps the result through buildStreams
 * and, on an error, falls back to a single auto stream for the original url. buildStreams sorts
 * the variants by bandwidth, derives a quality from each resolution and resolves relative variant
 * urls against the playlist url.
 */
package dkc.video.services.m3u8;

import android.text.TextUtils;

import app.video.network.SafeHttpClient;
import app.video.network.UserAgent;
import dkc.video.services.RetryWithDelay;
import dkc.video.services.entities.VideoStream;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Url;

public class M3U8Api {
    private final M3U8 service;

    public interface M3U8 {
        @GET
        Observable<Response<M3U8Playlist>> getHLSFile(@Url HttpUrl file, @HeaderMap Map<String, String> headers);
    }

    public M3U8Api() {
        this(false);
    }

    public M3U8Api(boolean safe) {
        SafeHttpClient client = new SafeHttpClient();
        // M3U8ConverterFactory makes the Response<M3U8Playlist> bodies come from M3U8Parser.
        this.service = client.buildRetrofit("http://videos.com/", new M3U8ConverterFactory(), 2).create(M3U8.class);
    }

    /**
     * Used in two places: as the first entry built by buildStreams, and as the only stream when
     * loadStreams falls back after an error.
     */
    public static HLSVideoStream createAutoStream(String url) {
        return HLSVideoStream.newAutoStream(url);
    }

    /**
     * Returns an empty list for a null playlist or one with no variants. Sorting reorders the
     * playlist's own list into descending bandwidth, so the highest bitrate comes first. With
     * autoStream set and a known playlist url, an auto stream is then placed in front of all the
     * others.
     */
    public static List<VideoStream> buildStreams(M3U8Playlist playlist, boolean autoStream) {
        List<VideoStream> res = new ArrayList<>();
        if (playlist != null && playlist.getVariants() != null && playlist.getVariants().size() > 0) {
            Collections.sort(playlist.getVariants());
            for (M3U8Variant variant : playlist.getVariants()) {
                String streamUrl = variant.getUrl();
                if (streamUrl.contains("")) {
                    HLSVideoStream stream = new HLSVideoStream();
                    stream.setBandtwith(variant.getBandwidth());
                    stream.setQualityLabel(variant.getQualityLabel());
                    if (!TextUtils.isEmpty(variant.getResolution())) {
                        // Heights are matched first, then widths for resolutions whose height
                        // matches nothing. For example, "1920x800" fails every height check and
                        // gets 1080 from "1920x". A resolution that matches nothing leaves the
                        // quality unset.
                        if (variant.getResolution().contains("x1080")) {
                            stream.setQuality(1080);
                        } else if (variant.getResolution().contains("x720")) {
                            stream.setQuality(720);
                        } else if (variant.getResolution().contains("x1440")) {
                            stream.setQuality(1440);
                        } else if (variant.getResolution().contains("x2160")) {
                            stream.setQuality(2160);
                        } else if (variant.getResolution().contains("x480")) {
                            stream.setQuality(480);
                        } else if (variant.getResolution().contains("x360")) {
                            stream.setQuality(360);
                        } else if (variant.getResolution().contains("x240")) {
                            stream.setQuality(240);
                        } else if (variant.getResolution().contains("1280x")) {
                            stream.setQuality(720);
                        } else if (variant.getResolution().contains("1920x")) {
                            stream.setQuality(1080);
                        } else if (variant.getResolution().contains("854x")) {
                            stream.setQuality(480);
                        } else if (variant.getResolution().contains("640x")) {
                            stream.setQuality(360);
                        } else if (variant.getResolution().contains("426x")) {
                            stream.setQuality(240);
                        } else if (variant.getResolution().contains("2560x")) {
                            stream.setQuality(1440);
                        } else if (variant.getResolution().contains("3840x")) {
                            stream.setQuality(2160);
                        }
                    }
                    // Absolute urls are kept as they are. Relative ones resolve against the
                    // playlist url; for example, "720/index.m3u8" replaces the playlist url's last
                    // path segment. Without a parsable playlist url, the relative string is kept
                    // unchanged.
                    if (streamUrl.startsWith("http:") || streamUrl.startsWith("https:")) {
                        stream.setUrl(streamUrl);
                    } else {
                        HttpUrl playListUrl = TextUtils.isEmpty(playlist.getUrl()) ? null : HttpUrl.parse(playlist.getUrl());
                        if (playListUrl != null) {
                            //noinspection ConstantConditions
                            stream.setUrl(playListUrl.resolve(streamUrl).toString());
                        } else {
                            stream.setUrl(streamUrl);
                        }
                    }
                    res.add(stream);
                }
            }
            if (autoStream && !TextUtils.isEmpty(playlist.getUrl()))
                res.add(0, createAutoStream(playlist.getUrl()));
        }
        return res;
    }

    /**
     * Same as loadStreams with no extra headers, so fetchPlaylist sends only the default
     * User-Agent.
     */
    public Observable<List<VideoStream>> getStreams(String url) {
        return loadStreams(url, null);
    }

    /**
     * Upstream errors, including a failure after all retries, are replaced by a one-item list
     * holding an auto stream for url. An empty or unparsable url completes empty without that
     * fallback. The final filter also drops any empty list, so subscribers see either a non-empty
     * list or nothing.
     */
    public Observable<List<VideoStream>> loadStreams(final String url, Map<String, String> headers) {
        return fetchPlaylist(url, headers)
                .map(new Function<M3U8Playlist, List<VideoStream>>() {
                    @Override
                    public List<VideoStream> apply(M3U8Playlist playlist) {
                        return buildStreams(playlist, true);
                    }
                })
                .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends List<VideoStream>>>() {
                    @Override
                    public ObservableSource<? extends List<VideoStream>> apply(Throwable throwable) throws Exception {
                        List<VideoStream> streams = new ArrayList<>();
                        streams.add(createAutoStream(url));
                        return Observable.just(streams);
                    }
                })
                .filter(new Predicate<List<VideoStream>>() {
                    @Override
                    public boolean test(List<VideoStream> videoStreams) {
                        return videoStreams != null && videoStreams.size() > 0;
                    }
                });
    }

    /**
     * A null headers map is replaced by a fresh one. A map the caller passes in is modified in
     * place to add User-Agent when it is absent. An empty or unparsable url completes empty
     * without making a request.
     */
    public Observable<M3U8Playlist> fetchPlaylist(final String url, Map<String, String> headers) {
        if (headers == null) headers = new Hashtable<>();
        if (!headers.containsKey("User-Agent")) {
            headers.put("User-Agent", UserAgent.DEFAULT.getValue());
        }
        if (TextUtils.isEmpty(url)) return Observable.empty();
        HttpUrl uri = HttpUrl.parse(url);
        if (uri == null) return Observable.empty();
        return service.getHLSFile(uri, headers)
                .retryWhen(new RetryWithDelay(3, 300))
                .map(new Function<Response<M3U8Playlist>, M3U8Playlist>() {
                    @Override
                    public M3U8Playlist apply(Response<M3U8Playlist> mainResponse) {
                        M3U8Playlist playlist = mainResponse.body();
                        if (playlist != null)
                            playlist.setUrl(mainResponse.raw().request().url().toString());
                        return playlist;
                    }
                })
                .filter(new Predicate<M3U8Playlist>() {
                    @Override
                    public boolean test(M3U8Playlist playlist) {
                        // A non-success response has a null body in Retrofit and is dropped here,
                        // just like a playlist with no variants.
                        return playlist != null
                                && playlist.getVariants() != null
                                && playlist.getVariants().size() > 0;
                    }
                });
    }
}
