/*
 * Finds Kodik entries for a film by Kinopoisk id, falling back to IMDb id, and turns them into
 * Video items with streams or into season translations with per-episode iframes. Each entry's link
 * is fetched as an iframe page whose form fields, merged with the link's query and configured
 * extras, are posted to the video endpoint to obtain streams, following nested iframe URLs when
 * the page has no form. A single automatic HLS stream is expanded through M3U8Api, and when
 * nothing usable comes back the iframe URL itself is returned as an embed stream. Static init,
 * when called, replaces host, endpoint path and extra fields for all later requests.
 */
package dkc.video.services.kodik;

import android.content.Context;
import android.text.TextUtils;

import com.peldavel.conf.AppConfig;

import app.settings.AppSettings;
import app.video.network.UserAgent;
import dkc.video.services.VideoUtils;
import dkc.video.services.entities.EmbedVideoStream;
import dkc.video.services.entities.Episode;
import dkc.video.services.entities.SeasonTranslation;
import dkc.video.services.entities.Video;
import dkc.video.services.entities.VideoStream;
import dkc.video.services.kodik.model.KodikEpisode;
import dkc.video.services.kodik.model.KodikIframeResponse;
import dkc.video.services.kodik.model.KodikSeasonTranslation;
import dkc.video.services.kodik.model.KodikVideo;
import dkc.video.services.kodik.model.SearchResponse;
import dkc.video.services.kodik.model.Vid;
import dkc.video.services.kp.KPUrlUtils;
import dkc.video.services.m3u8.HLSVideoStream;
import dkc.video.services.m3u8.M3U8Api;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import logging.core.ErrorLogger;

import okhttp3.HttpUrl;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public class KodikService {
    /**
     * Read at call time by getBaseUrl and by link and episode URL resolution, so a change made by
     * init affects every later request.
     */
    public static String host = "kodik.cc";
    /**
     * Sent as the Referer header on iframe page requests only; the video POST uses the iframe URL
     * as Referer instead.
     */
    private static String referer = "http://yohoho.cc/";
    /**
     * POST path relative to the Kodik base URL; init overwrites this default with the kdk_ajax
     * config value, whose own fallback is a different path.
     */
    private static String videoPath = "video-links";
    /**
     * Extra form fields parsed from a query string in config; they are added after the iframe's
     * query parameters, so they win on equal keys.
     */
    private static Map<String, String> extraParams = new HashMap<>();

    private final KodikApiClient apiClient = new KodikApiClient();
    private final M3U8Api hlsApi = new M3U8Api(true);

    static String getBaseUrl() {
        return "https://" + host + "/";
    }

    /**
     * An empty id skips the request; each result with a non-empty link is emitted on its own, and
     * a failed request ends the stream quietly instead of erroring.
     */
    private Observable<KodikVideo> searchByImdbId(String id) {
        if (TextUtils.isEmpty(id)) return Observable.empty();
        KodikService.Api api = apiClient.getSearchService().create(KodikService.Api.class);
        return api.videosByIMDBId(id)
                .flatMap(new Function<SearchResponse, ObservableSource<KodikVideo>>() {
                    @Override
                    public ObservableSource<KodikVideo> apply(SearchResponse r) throws Exception {
                        if (r == null || r.results == null) return Observable.empty();
                        return Observable.fromIterable(r.results);
                    }
                })
                .onErrorResumeNext(Observable.empty())
                .filter(new Predicate<KodikVideo>() {
                    @Override
                    public boolean test(KodikVideo v) throws Exception {
                        return v != null && !TextUtils.isEmpty(v.link);
                    }
                });
    }

    /**
     * Same pipeline as the IMDb search, but nothing is requested unless KPUrlUtils.isValidFilmId
     * accepts the id.
     */
    private Observable<KodikVideo> searchByKpId(String id) {
        if (!KPUrlUtils.isValidFilmId(id)) return Observable.empty();
        KodikService.Api api = apiClient.getSearchService().create(KodikService.Api.class);
        return api.videosByKpId(id)
                .flatMap(new Function<SearchResponse, ObservableSource<KodikVideo>>() {
                    @Override
                    public ObservableSource<KodikVideo> apply(SearchResponse r) throws Exception {
                        if (r == null || r.results == null) return Observable.empty();
                        return Observable.fromIterable(r.results);
                    }
                })
                .onErrorResumeNext(Observable.empty())
                .filter(new Predicate<KodikVideo>() {
                    @Override
                    public boolean test(KodikVideo v) throws Exception {
                        return v != null && !TextUtils.isEmpty(v.link);
                    }
                });
    }

    /**
     * The IMDb search is subscribed only when the Kinopoisk search emits nothing, which covers an
     * invalid id, an empty result, a failed request or results that all lack links; results from
     * both searches are never mixed.
     */
    private Observable<KodikVideo> searchByIds(String kpId, String imdbId) {
        return searchByKpId(kpId)
                .switchIfEmpty(searchByImdbId(imdbId));
    }

    /**
     * Subtitle starts as the quality and, with a translation, becomes "title / quality", e.g.
     * quality HD and translation X give "X / HD". Language id defaults to 2 and becomes 1 when
     * isUkrainian matches the lowercased translation title; the id joins source id 19 and the film
     * id, e.g. 19_abc.
     */
    private Video toVideo(KodikVideo v) {
        Video result = new Video();
        result.setSourceId(19);
        result.setTitle(v.title);
        result.setSubtitle(v.quality);
        result.setLanguageId(2);
        if (v.translation != null) {
            result.setSubtitle(v.translation.title + " / " + result.getSubtitle());
            if (VideoUtils.isUkrainian(v.translation.title.toLowerCase())) result.setLanguageId(1);
        }
        result.setId(Integer.toString(19) + "_" + v.getFilmId());
        return result;
    }

    public static void init(Context context) {
        // A null context leaves all static defaults in place; since the fields are static, new
        // values apply to every instance for requests made afterwards.
        if (context == null) return;
        videoPath = AppConfig.getString(context, "kdk_ajax", "video-info");
        host = AppSettings.getSourceUrlOrDefault(context, "kodik" , host);
        extraParams = VideoUtils.parseQueryString(AppConfig.getString(context, "kdk_hdr" , ""));
    }

    /**
     * Fetches the iframe page with the default user agent and fixed referer. If the converter
     * found form fields they are posted to videoPath; otherwise a parseable nested iframe URL is
     * loaded the same way, recursing as long as pages point further; otherwise nothing is emitted.
     * Any error is logged and becomes an empty stream.
     */
    private Observable<Vid> loadVid(final HttpUrl url) {
        Api api = apiClient.getIframeService().create(Api.class);
        return api.iframe(url, UserAgent.DEFAULT.getValue(), referer)
                .flatMap(new Function<KodikIframeResponse, ObservableSource<Vid>>() {
                    @Override
                    public ObservableSource<Vid> apply(KodikIframeResponse r) throws Exception {
                        if (r.getParams().size() > 0) {
                            // merge the iframe's query parameters and configured extras into the form
                            {
                                // Query parameters of the iframe URL overwrite same-named page
                                // fields; pairs with an empty name or value are skipped.
                                for (int i = 0; i < url.querySize(); i ++) {
                                    String k = url.queryParameterName(i);
                                    String v = url.queryParameterValue(i);
                                    if (!TextUtils.isEmpty(k) && !TextUtils.isEmpty(v))
                                        r.getParams().put(k, v);
                                }
                            }
                            // Configured extras go in last, so they override both page fields and
                            // query parameters.
                            for (String key : extraParams.keySet()) {
                                r.getParams().put(key, extraParams.get(key));
                            }
                            // The page's own field map is changed in place and posted, with the
                            // iframe URL as Referer.
                            return apiClient.getVideoService().create(Api.class)
                                    .video(videoPath, r.getParams(), UserAgent.DEFAULT.getValue(), url.toString());
                        }
                        if (!TextUtils.isEmpty(r.getIframeUrl())) {
                            HttpUrl newUrl = HttpUrl.parse(r.getIframeUrl());
                            if (newUrl != null) return loadVid(newUrl);
                        }
                        return Observable.empty();
                    }
                })
                .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends Vid>>() {
                    @Override
                    public ObservableSource<? extends Vid> apply(Throwable t) throws Exception {
                        ErrorLogger.e(t);
                        return Observable.empty();
                    }
                });
    }

    /**
     * Maps each Vid to one stream list. When the Vid holds a single automatic HLS stream, its
     * playlist is fetched through hlsApi to list the variants, and the original one-stream list is
     * kept if that yields nothing.
     */
    private Observable<List<VideoStream>> loadStreams(final HttpUrl url) {
        return loadVid(url)
                .flatMap(new Function<Vid, ObservableSource<List<VideoStream>>>() {
                    @Override
                    public ObservableSource<List<VideoStream>> apply(Vid v) throws Exception {
                        if (v == null) return Observable.empty();
                        List<VideoStream> streams = v.getStreams();
                        if (streams.size() == 1) {
                            VideoStream vs = streams.get(0);
                            if (vs instanceof HLSVideoStream && ((HLSVideoStream) vs).isAuto())
                                return hlsApi.getStreams(VideoUtils.normalizeUrl(vs.getUrl())).defaultIfEmpty(streams);
                        }
                        return Observable.just(streams);
                    }
                })
                .filter(new Predicate<List<VideoStream>>() {
                    @Override
                    public boolean test(List<VideoStream> v) throws Exception {
                        // Empty lists are dropped so the embed fallback below can take over.
                        return v != null && v.size() > 0;
                    }
                })
                .onErrorResumeNext(Observable.empty())
                .switchIfEmpty(Observable.fromCallable(new Callable<List<VideoStream>>() {
                    @Override
                    public List<VideoStream> call() throws Exception {
                        List<VideoStream> streams = new ArrayList<>();
                        if (url != null) streams.add(new EmbedVideoStream(url.toString()));
                        return streams;
                    }
                }));
    }

    public Observable<Episode> loadEpisodeStreams(final KodikEpisode episode) {
        // Needs an iframe that buildHttpUrl can turn into a URL against the current host; the same
        // episode object receives the streams and is emitted once per stream list.
        if (episode == null || TextUtils.isEmpty(episode.getIframe())) return Observable.empty();
        HttpUrl url = VideoUtils.buildHttpUrl(episode.getIframe(), host);
        if (url == null) return Observable.empty();
        return loadStreams(url)
                .map(new Function<List<VideoStream>, Episode>() {
                    @Override
                    public Episode apply(List<VideoStream> v) throws Exception {
                        episode.setStreams(v);
                        return episode;
                    }
                });
    }

    /**
     * Each search result holding the requested season, looked up by its number as a string key,
     * with an episode map becomes one KodikSeasonTranslation; other results are skipped. Title and
     * language follow the same translation rules as toVideo.
     */
    public Observable<SeasonTranslation> getSeasonTranslation(String kpId, final String imdbId, final int season) {
        return searchByIds(kpId, imdbId)
                .flatMap(new Function<KodikVideo, ObservableSource<SeasonTranslation>>() {
                    @Override
                    public ObservableSource<SeasonTranslation> apply(KodikVideo v) throws Exception {
                        HttpUrl url = HttpUrl.parse(VideoUtils.resolveUrl(v.link, host));
                        if (url == null || v.seasons == null || !v.seasons.containsKey(Integer.toString(season)))
                            return Observable.empty();
                        KodikVideo.Season seasonTr = v.seasons.get(Integer.toString(season));
                        if (seasonTr == null || seasonTr.episodes == null)  return Observable.empty();
                        KodikSeasonTranslation result = new KodikSeasonTranslation();
                        result.setIframe(url.toString());
                        result.setSeason(season);
                        result.setShowId(kpId);
                        result.setLanguageId(2);
                        result.setSubtitle(v.quality);
                        if (v.translation != null) {
                            result.setTitle(v.translation.title);
                            if (VideoUtils.isUkrainian(v.translation.title.toLowerCase())) result.setLanguageId(1);
                        }
                        result.setId(v.getFilmId());
                        // Only purely numeric keys with a non-empty iframe are kept, in the map's
                        // iteration order; the episode id joins translation id, season and key,
                        // e.g. abc, 2 and "5" give abc_2_5.
                        for (String key : seasonTr.episodes.keySet()) {
                            if (TextUtils.isDigitsOnly(key)) {
                                String episodeIframe = seasonTr.episodes.get(key);
                                if (!TextUtils.isEmpty(episodeIframe)) {
                                    KodikEpisode episode = new KodikEpisode();
                                    episode.setEpisode(Integer.parseInt(key));
                                    episode.setSeason(season);
                                    episode.setTranslationId(result.getId());
                                    episode.setId(String.format("%s_%d_%s", result.getId(), season, key));
                                    episode.setLanguageId(result.getLanguageId());
                                    episode.setIframe(VideoUtils.resolveUrl(episodeIframe, host));
                                    result.getEpisodes().add(episode);
                                }
                            }
                        }
                        // Counts only the episodes kept above, not every key in the map.
                        result.setTotalEpisodes(result.getEpisodes().size());
                        return Observable.just(result);
                    }
                });
    }

    /**
     * One Video per search result whose link parses after resolution against the host; each
     * carries resolved streams or the embed fallback from loadStreams.
     */
    public Observable<Video> getVideo(String kpId, final String imdbId) {
        return searchByIds(kpId, imdbId)
                .flatMap(new Function<KodikVideo, Observable<Video>>() {
                    @Override
                    public Observable<Video> apply(final KodikVideo v) throws Exception {
                        HttpUrl url = HttpUrl.parse(VideoUtils.resolveUrl(v.link, host));
                        if (url == null) return Observable.empty();
                        return loadStreams(url)
                                .map(new Function<List<VideoStream>, Video>() {
                                    @Override
                                    public Video apply(List<VideoStream> streams) throws Exception {
                                        Video result = toVideo(v);
                                        result.setStreams(streams);
                                        return result;
                                    }
                                });
                    }
                });
    }

    /**
     * The searches run on the info host service, iframe takes an absolute URL, and video posts
     * form fields to the Kodik host.
     */
    public interface Api {
        @GET("search?with_episodes=true")
        Observable<SearchResponse> videosByKpId(@Query("kinopoisk_id") String kpId);

        @GET("search?with_episodes=true")
        Observable<SearchResponse> videosByIMDBId(@Query("imdb_id") String imdbId);

        @GET("search?strict=true&with_episodes=true")
        Observable<SearchResponse> videosByTitle(@Query("title") String query, @Query("year")int year);

        @GET
        Observable<KodikIframeResponse> iframe(@Url HttpUrl url, @Header("User-Agent") String userAgent, @Header("Referer") String referer);

        /**
         * encoded = true keeps slashes in the configured path unescaped, and the XMLHttpRequest
         * header is added to every video POST.
         */
        @FormUrlEncoded
        @Headers("X-Requested-With: XMLHttpRequest")
        @POST("{method}")
        Observable<Vid> video(@Path(value = "method", encoded = true) String method, @FieldMap Map<String, String> params, @Header("User-Agent") String userAgent, @Header("Referer") String referer);
    }
}
