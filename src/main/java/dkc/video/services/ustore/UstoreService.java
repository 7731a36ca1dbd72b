/*
 * Finds and loads playable streams from the Ustore video source. findIframeUrl resolves a player
 * page URL from a kp id or an IMDb id. getVideos (films) and getSeasonTranslations/getEpisodes
 * (series) fetch that page as a Media object through showFrame, fill in a missing content id and
 * hash by parsing the URL, and pass each translation or episode to loadStreams. loadStreams asks
 * the page's own host for encoded stream URLs and decodes them. The static token, apiPath and
 * cdnHost are shared by all instances and by the interceptor, and init overwrites them from app
 * configuration.
 */
package dkc.video.services.ustore;

import android.content.Context;
import android.text.TextUtils;

import app.cache.StreamComparator;
import app.settings.AppSettings;

import com.peldavel.conf.AppConfig;

import app.video.network.UserAgent;
import dkc.video.services.VideoUtils;
import dkc.video.services.embed.EmbedResult;
import dkc.video.services.entities.EmbedVideoStream;
import dkc.video.services.entities.Episode;
import dkc.video.services.entities.SeasonTranslation;
import dkc.video.services.entities.Video;
import dkc.video.services.entities.VideoStream;
import dkc.video.services.playerjs.PJFolder;
import dkc.video.services.playerjs.PlayerJSUtils;
import dkc.video.services.ustore.converters.Decoder;
import dkc.video.services.ustore.model.FilmTranslation;
import dkc.video.services.ustore.model.Media;
import dkc.video.services.ustore.model.Movie;
import dkc.video.services.ustore.model.MovieContent;
import dkc.video.services.ustore.model.ShowTranslation;
import dkc.video.services.ustore.model.SourceInfo;
import dkc.video.services.ustore.model.UstoreEpisode;
import dkc.video.services.ustore.model.UstoreSeasonTranslation;
import dkc.video.services.ustore.model.UstoreStreams;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Tag;
import retrofit2.http.Url;

public class UstoreService {

    /**
     * Read by UstoreAuthInterceptor, which appends it as the hash query parameter on requests
     * tagged "api". It stays empty until init sets it, and while it is empty no parameter is
     * added.
     */
    static String token = "";
    /**
     * Host of the default base URL from getBaseUrl. init overwrites it with the lowercased result
     * of AppSettings.getSourceUrlOrDefault, passing the current value as the default.
     */
    public static String cdnHost = "start.u-cdn.top";
    /**
     * Relative path of the content endpoint that loadStreams requests. init can override it from
     * the config key ust_cnt_url, passing this value as the default.
     */
    private static String apiPath = "zqJson.php";

    final private UstoreApiClient apiClient;
    /**
     * Quality steps indexed by stream position in loadStreams' compatible mode. The first accepted
     * stream maps to 360, the second to 480, and so on. Streams after the sixth are never raised.
     */
    private final static int[] QUALITIES = new int[]{360, 480, 720, 1080, 1440, 2160};

    /**
     * Two slash-prefixed runs of lowercase letters or digits; extractContentId takes group 2 only
     * when splitting by slash gives at most one part.
     */
    private final static Pattern URL_PATTERN = Pattern.compile("\\/([a-z0-9]+)\\/([a-z0-9]+)", Pattern.DOTALL);

    public UstoreService() {
        this.apiClient = new UstoreApiClient();
    }

    static String extractContentId(String url) {
        String contentId = null;
        if (!TextUtils.isEmpty(url)) {
            String[] parts = url.split("\\/");
            if (parts.length > 1) {
                contentId = parts[parts.length - 1];
            } else {
                Matcher m = URL_PATTERN.matcher(url);
                if (m.find()) {
                    contentId = m.group(2);
                }
            }
        }
        return contentId;
    }

    /**
     * Splits as extractContentId does; a url with at least two parts yields its second-to-last
     * segment (the content id is the last one). contentId is used only in the regex branch.
     */
    static String extractHash(String url, String contentId) {
        String hash = null;
        if (!TextUtils.isEmpty(url)) {
            String[] parts = url.split("\\/");
            if (parts.length > 1) {
                hash = parts[parts.length - 2];
            } else if (!TextUtils.isEmpty(contentId)) {
                Pattern p = Pattern.compile("\\/([a-z0-9]+)\\/" + contentId, Pattern.DOTALL);
                Matcher m = p.matcher(url);
                if (m.find()) {
                    hash = m.group(1);
                }
            }
        }
        return hash;
    }

    /**
     * Returns nothing, without any request, when the hash is empty or iframeUrl does not parse as
     * an HTTP URL. Otherwise it emits exactly one UstoreStreams. When the content response has a
     * non-empty url list, that result holds the decoded streams, and the list can still be empty
     * if none decode to a usable URL. Otherwise it holds a single EmbedVideoStream wrapping
     * iframeUrl.
     */
    final Observable<UstoreStreams> loadStreams(final String iframeUrl, final String hash, final String id, final boolean compatible) {
        if (TextUtils.isEmpty(hash)) {
            return Observable.empty();
        }
        final HttpUrl url = HttpUrl.parse(iframeUrl);
        if (url == null) {
            return Observable.empty();
        }

        // Decoder derives the token from hash and id. The content request goes to the iframe's own
        // host, not cdnHost, with the browser User-Agent and the iframe URL as Referer.
        String _token = Decoder.Companion.encodeFileToken(hash, id);
        return apiClient.getRetrofitForHost("https://" + url.host())
                .create(Api.class)
                .getContent(apiPath, _token, id, UserAgent.BROWSER.getValue(), iframeUrl)
                .flatMap(new Function<MovieContent, ObservableSource<UstoreStreams>>() {
                    @Override
                    public ObservableSource<UstoreStreams> apply(MovieContent content) throws Exception {
                        UstoreStreams streams = new UstoreStreams();
                        // A null response or one without URLs emits nothing, which sends the flow
                        // to the embed fallback below.
                        if (content != null && content.url != null && content.url.size() > 0) {
                            streams.setTitle(content.title);
                            List<VideoStream> list = new ArrayList<>();
                            int num = 0;
                            for (String s : content.url) {
                                String decodedUrl = Decoder.Companion.decode(s);
                                // Only absolute http(s) URLs or root-relative paths become
                                // streams. Values that are skipped, and streams that createStream
                                // rejects, do not advance num, so positions count accepted streams
                                // only.
                                if (decodedUrl != null && (decodedUrl.startsWith("http") || decodedUrl.startsWith("/"))) {
                                    VideoStream stream = PlayerJSUtils.createStream(decodedUrl, null);
                                    if (stream != null) {
                                        int q = VideoUtils.getQualityFromUrl(decodedUrl);
                                        // No quality marker in the URL: 360 is assumed and the
                                        // compatible rewrite is skipped, but num still advances.
                                        if (q == 0) {
                                            q = 360;
                                        } else if (compatible && QUALITIES.length > num) {
                                            // raise the quality marker in the url to the step expected at this position
                                            int newQ = QUALITIES[num];
                                            if (q < newQ) {
                                                // Example with compatible on: the second accepted
                                                // stream (num 1) gets newQ 480, so "/360-" in its
                                                // URL becomes "/480-". q is then re-read from the
                                                // rewritten URL; if the "/360-" form is absent,
                                                // replace changes nothing and q stays as parsed. A q
                                                // at or above newQ is left alone.
                                                stream.setUrl(stream.getUrl().replace(String.format(java.util.Locale.US, "/%d-", q), String.format(java.util.Locale.US, "/%d-", newQ)));
                                                q = VideoUtils.getQualityFromUrl(stream.getUrl());
                                            }
                                        }
                                        stream.setQuality(q);
                                        stream.getHeaders().put("Referer", iframeUrl);
                                        list.add(stream);
                                        // An HLS manifest wrapping an mp4 file also yields a
                                        // direct stream. For example,
                                        // ".../720-x.mp4:hls:manifest.m3u8" adds ".../720-x.mp4"
                                        // with the same quality and Referer. This extra stream
                                        // does not advance num.
                                        if (decodedUrl.endsWith(".mp4:hls:manifest.m3u8")) {
                                            VideoStream mp4Stream = PlayerJSUtils.createStream(decodedUrl.replace(".mp4:hls:manifest.m3u8", ".mp4"), null);
                                            if (mp4Stream != null) {
                                                mp4Stream.setQuality(stream.getQuality());
                                                mp4Stream.getHeaders().put("Referer", iframeUrl);
                                                list.add(mp4Stream);
                                            }
                                        }
                                        num++;
                                    }
                                }
                            }
                            // Sorting runs after all streams, mp4 twins included, are collected.
                            // The final order therefore no longer follows the num positions used
                            // for the quality rewrite.
                            Collections.sort(list, new StreamComparator(true));
                            streams.getStreams().addAll(list);
                            if (content.subtitles != null) {
                                streams.getSubtitles().addAll(content.subtitles);
                            }

                            return Observable.just(streams);
                        }
                        return Observable.empty();
                    }
                })
                .onErrorResumeNext(Observable.empty())
                // without direct streams, fall back to the embedded player page
                .switchIfEmpty(Observable.fromCallable(new Callable<UstoreStreams>() {
                    @Override
                    public UstoreStreams call() throws Exception {
                        // Reached when the content step emits nothing, and also on any upstream
                        // error, since onErrorResumeNext turns errors into an empty result. The
                        // caller then receives the player page itself as the only stream.
                        UstoreStreams streams = new UstoreStreams();
                        streams.getStreams().add(new EmbedVideoStream(iframeUrl));

                        return streams;
                    }
                }));
    }

    /**
     * Rebuilt from cdnHost on every call, so a host set by init applies to Retrofit instances
     * built afterwards. showFrame also uses it as the Referer.
     */
    public static String getBaseUrl() {
        return "https://" + cdnHost + "/";
    }

    /**
     * Asks video.js on the base URL, tagged "api" so the interceptor adds the token. A response
     * with no source is filtered out, leaving an empty result, and an empty id makes no request at
     * all.
     */
    private Observable<SourceInfo> findIframeByImdbId(String imdbId) {
        if (TextUtils.isEmpty(imdbId)) {
            return Observable.empty();
        }
        return this.apiClient.getRetrofit()
                .create(Api.class)
                .iframeByIMDBId(imdbId, "api")
                .filter(new Predicate<SourceInfo>() {
                    @Override
                    public boolean test(SourceInfo sourceInfo) throws Exception {
                        return sourceInfo != null && !TextUtils.isEmpty(sourceInfo.getSource());
                    }
                });
    }

    /**
     * Same lookup keyed by kp_id; findIframeUrl tries this one before the IMDb lookup.
     */
    private Observable<SourceInfo> findIframeByKpId(String kpId) {
        if (TextUtils.isEmpty(kpId)) {
            return Observable.empty();
        }
        return this.apiClient.getRetrofit()
                .create(Api.class)
                .iframeByKpId(kpId, "api")
                .filter(new Predicate<SourceInfo>() {
                    @Override
                    public boolean test(SourceInfo sourceInfo) throws Exception {
                        return sourceInfo != null && !TextUtils.isEmpty(sourceInfo.getSource());
                    }
                });
    }

    /**
     * A null context leaves all three statics unchanged. If the config has no srv_tk_ust, token
     * becomes empty, which stops the interceptor from adding the hash parameter.
     */
    public static void init(Context context) {
        if (context == null) return;
        token = AppConfig.getString(context, "srv_tk_ust", "");
        apiPath = AppConfig.getString(context, "ust_cnt_url", apiPath);
        cdnHost = AppSettings.getSourceUrlOrDefault(context, "ustore", cdnHost).toLowerCase();
    }

    /**
     * Film path. It fetches the player page as Media and emits, for each film translation, a Video
     * holding that translation's streams. Translations without an id or hash, or whose stream list
     * comes back empty, are dropped, and a Media without a film list yields nothing. An error from
     * the showFrame request reaches the subscriber, while failures inside loadStreams become the
     * embed fallback.
     */
    public Observable<Video> getVideos(final String url, final boolean compatible) {
        HttpUrl surl = HttpUrl.parse(url);
        if (surl == null) {
            return Observable.empty();
        }
        Api api = this.apiClient.getRetrofit().create(Api.class);

        return api.showFrame(surl, UserAgent.BROWSER.getValue(), getBaseUrl())
                .flatMap(new Function<Media, ObservableSource<Video>>() {
                    @Override
                    public ObservableSource<Video> apply(final Media media) throws Exception {
                        if (media.getFilm() != null) {
                            // Content id and hash from the response take precedence. The URL is
                            // parsed only for missing values, and the hash only once a content id
                            // exists.
                            if (TextUtils.isEmpty(media.getContentId()))
                                media.setContentId(extractContentId(url));
                            if (TextUtils.isEmpty(media.getHash()) && !TextUtils.isEmpty(media.getContentId())) {
                                media.setHash(extractHash(url, media.getContentId()));
                            }
                            return Observable.fromIterable(media.getFilm())
                                    .flatMap(new Function<FilmTranslation, ObservableSource<Video>>() {
                                        @Override
                                        public ObservableSource<Video> apply(final FilmTranslation translation) throws Exception {
                                            // Skipping here avoids calling loadStreams for
                                            // translations that lack an id or when no hash could
                                            // be found.
                                            if (TextUtils.isEmpty(media.getHash())
                                                    || TextUtils.isEmpty(translation.getId())) {
                                                return Observable.empty();
                                            }
                                            return loadStreams(url, media.getHash(), translation.getId(), compatible)
                                                    .flatMap(new Function<UstoreStreams, ObservableSource<Video>>() {
                                                        @Override
                                                        public ObservableSource<Video> apply(final UstoreStreams streams) throws Exception {
                                                            // An embed-only fallback still counts, so a
                                                            // translation whose direct streams failed still
                                                            // becomes a Video with one EmbedVideoStream.
                                                            if (streams != null && streams.getStreams().size() > 0) {
                                                                Video v = new Video();
                                                                // The same 28 also prefixes the translation and
                                                                // episode ids built in the series methods.
                                                                v.setSourceId(28);
                                                                v.setId(translation.getId());
                                                                if (TextUtils.isEmpty(translation.getName())) {
                                                                    v.setTitle("");
                                                                } else {
                                                                    v.setTitle(translation.getName());
                                                                }
                                                                v.getStreams().addAll(streams.getStreams());
                                                                if (streams.getSubtitles().size() > 0) {
                                                                    // Subtitles are only set when the content response
                                                                    // carried some; otherwise the Video keeps its own
                                                                    // default.
                                                                    v.setSubStreams(streams.getSubStreams());
                                                                }
                                                                return Observable.just(v);
                                                            }
                                                            return Observable.empty();
                                                        }
                                                    });
                                        }
                                    });
                        }
                        return Observable.empty();
                    }
                });
    }

    /**
     * Builds one UstoreSeasonTranslation for each playlist translation that has data for the
     * requested season, each with its episodes and per-episode iframe URLs. Any error, including
     * one in parsing, yields an empty result instead of failing.
     */
    public Observable<SeasonTranslation> getSeasonTranslations(final String url, final int season) {
        HttpUrl surl = HttpUrl.parse(url);
        if (surl == null) {
            return Observable.empty();
        }
        Api api = this.apiClient.getRetrofit().create(Api.class);

        return api
                .showFrame(surl, UserAgent.BROWSER.getValue(), getBaseUrl())
                .flatMap(new Function<Media, ObservableSource<SeasonTranslation>>() {
                    @Override
                    public ObservableSource<SeasonTranslation> apply(Media media) throws Exception {
                        List<SeasonTranslation> list = new ArrayList<>();
                        if (media != null) {
                            if (TextUtils.isEmpty(media.getContentId())) {
                                media.setContentId(extractContentId(url));
                            }
                            if (TextUtils.isEmpty(media.getHash()) && !TextUtils.isEmpty(media.getContentId())) {
                                media.setHash(extractHash(url, media.getContentId()));
                            }
                            for (ShowTranslation t : media.getPlaylist()) {
                                // Season keys are strings, so season 2 looks up "2"; translations
                                // without that key are skipped entirely.
                                if (t.getData() == null || !t.getData().containsKey(Integer.toString(season))) {
                                    continue;
                                }
                                UstoreSeasonTranslation st = new UstoreSeasonTranslation();
                                st.setShowId(url);
                                st.setTitle(t.getTranslate());
                                st.setTranslationKey(t.getTranslate());
                                // A translation name recognised as Ukrainian sets language id 1;
                                // other names leave the language id unset here.
                                if (VideoUtils.isUkrainian(t.getTranslate().toLowerCase())) {
                                    st.setLanguageId(1);
                                }
                                st.setSeason(season);
                                // The id joins 28, the show URL and the translation name.
                                // getEpisodes later matches the translation by its name through
                                // translationKey, not by this id.
                                st.setId(String.format("%d_%s_%s", 28, url, t.getTranslate()));
                                String eurl = null;
                                Map<String, String> eps = t.getData().get(Integer.toString(season));
                                if (eps != null) {
                                    for (String epKey : eps.keySet()) {
                                        // Only all-digit keys count as episodes: "3" becomes
                                        // episode 3, while empty or non-numeric keys are skipped
                                        // and not counted in the total.
                                        if (TextUtils.isEmpty(epKey) || !TextUtils.isDigitsOnly(epKey))
                                            continue;
                                        int episode = Integer.parseInt(epKey);
                                        String episodeId = eps.get(epKey);
                                        UstoreEpisode ep = new UstoreEpisode();
                                        ep.setSeason(season);
                                        ep.setEpisode(episode);
                                        ep.setTranslationId(st.getId());
                                        ep.setId(String.format("%d_%s", 28, episodeId));
                                        ep.setContentId(episodeId);
                                        ep.setHash(media.getHash());
                                        String epUrl = null;
                                        if (!TextUtils.isEmpty(episodeId)) {
                                            // Each episode's page URL is the show URL with its
                                            // content id swapped for the episode id. For example,
                                            // ".../h1/100" with episode id "205" gives
                                            // ".../h1/205". If no content id can be extracted, the
                                            // episode gets a null iframe URL.
                                            String contentIdOld = extractContentId(url);
                                            if (contentIdOld != null)
                                                epUrl = url.replace(contentIdOld, episodeId);
                                        }
                                        // eurl ends as the last non-null episode URL in the map's
                                        // iteration order; if there is none, it falls back to the
                                        // show URL below.
                                        if (epUrl != null)
                                            eurl = epUrl;
                                        ep.setIframe_url(epUrl);
                                        st.getEpisodes().add(ep);
                                    }
                                    if (eurl == null) {
                                        eurl = url;
                                    }
                                    st.setIframUrl(eurl);
                                    // The total counts only the digit-keyed episodes added above.
                                    st.setTotalEpisodes(st.getEpisodes().size());
                                    list.add(st);
                                }
                            }
                        }
                        return Observable.fromIterable(list);
                    }
                })
                .onErrorResumeNext(Observable.empty());
    }

    /**
     * Fetches the season translation's page again and lists the episodes of its season. It uses
     * the first playlist entry whose name equals the translation key, ignoring case. Each episode
     * reuses the season's iframe URL and the page's hash, and any error yields an empty result.
     */
    public Observable<Episode> getEpisodes(final UstoreSeasonTranslation st) {
        HttpUrl surl = HttpUrl.parse(st.getIframeUrl());
        if (surl == null) return Observable.empty();
        Api api = this.apiClient.getRetrofit().create(Api.class);

        return api.showFrame(surl, UserAgent.BROWSER.getValue(), getBaseUrl())
                .flatMap(new Function<Media, ObservableSource<Episode>>() {
                    @Override
                    public ObservableSource<Episode> apply(Media media) throws Exception {
                        List<Episode> list = new ArrayList<>();
                        if (media != null) {
                            if (TextUtils.isEmpty(media.getContentId())) {
                                media.setContentId(extractContentId(st.getIframeUrl()));
                            }
                            if (TextUtils.isEmpty(media.getHash()) && !TextUtils.isEmpty(media.getContentId())) {
                                media.setHash(extractHash(st.getIframeUrl(), media.getContentId()));
                            }
                            if (media.getPlaylist() != null) {
                                // only the first translation with a matching key is used
                                Iterator<ShowTranslation> iterator = media.getPlaylist().iterator();
                                ShowTranslation translation;
                                do {
                                    if (!iterator.hasNext()) {
                                        // No playlist entry matched the key, so the list returned
                                        // here is still empty.
                                        return Observable.fromIterable(list);
                                    }
                                    translation = iterator.next();
                                } while (!st.getTranslationKey().equalsIgnoreCase(translation.getTranslate()));
                                String season = Integer.toString(st.getSeason());
                                if (translation.getData().containsKey(season)) {
                                    Map<String, String> eps = translation.getData().get(season);
                                    if (eps != null) {
                                        for (String epKey : eps.keySet()) {
                                            // Unlike getSeasonTranslations, keys are not limited
                                            // to digits here; PJFolder.getEpisodeNum turns each
                                            // key into a number.
                                            int episode = PJFolder.getEpisodeNum(epKey);
                                            String episodeId = eps.get(epKey);
                                            UstoreEpisode ep = new UstoreEpisode();
                                            ep.setSeason(st.getSeason());
                                            ep.setTranslationId(st.getId());
                                            ep.setIframe_url(st.getIframeUrl());
                                            ep.setEpisode(episode);
                                            ep.setId(String.format("%d_%s", 28, episodeId));
                                            ep.setContentId(episodeId);
                                            ep.setHash(media.getHash());
                                            list.add(ep);
                                        }
                                    }
                                }
                            }
                            return Observable.fromIterable(list);
                        }
                        return Observable.empty();
                    }
                })
                .onErrorResumeNext(Observable.empty());
    }

    public Observable<Episode> getEpisodeStreams(final UstoreEpisode episode, final boolean compatible) {
        // Wrapping the episode in just and flatMap delays the loadStreams call until subscription.
        // Any exception it throws then reaches onErrorResumeNext and becomes an empty result.
        return Observable.just(episode)
                .flatMap(new Function<UstoreEpisode, ObservableSource<Episode>>() {
                    @Override
                    public ObservableSource<Episode> apply(final UstoreEpisode episode) {
                        return loadStreams(episode.getIframe_url(), episode.getHash(), episode.getContentId(), compatible)
                                .flatMap(new Function<UstoreStreams, ObservableSource<Episode>>() {
                                    @Override
                                    public ObservableSource<Episode> apply(UstoreStreams streams) throws Exception {
                                        if (streams != null && streams.getStreams().size() > 0) {
                                            if (!TextUtils.isEmpty(streams.getTitle())) {
                                                // A non-empty title from the content response
                                                // overrides the episode number, via the same
                                                // PJFolder.getEpisodeNum parsing used for playlist
                                                // keys.
                                                int epNum = PJFolder.getEpisodeNum(streams.getTitle());
                                                episode.setEpisode(epNum);
                                            }
                                            // Streams are appended to the caller's episode object,
                                            // so calling this twice on one instance accumulates
                                            // both result sets.
                                            episode.getStreams().addAll(streams.getStreams());
                                            if (streams.getSubtitles().size() > 0) {
                                                episode.setSubStreams(streams.getSubStreams());
                                            }
                                            return Observable.just(episode);
                                        }
                                        return Observable.empty();
                                    }
                                });
                    }
                })
                .onErrorResumeNext(Observable.empty());
    }

    /**
     * Tries the kp id first and subscribes to the IMDb lookup only when that yields nothing. An
     * empty id skips its lookup without a request, and lookup errors are not caught here.
     */
    public Observable<String> findIframeUrl(String kpId, String imdbId) {
        return findIframeByKpId(kpId)
                .switchIfEmpty(findIframeByImdbId(imdbId))
                .flatMap(new Function<SourceInfo, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(SourceInfo s) throws Exception {
                        if (!TextUtils.isEmpty(s.getSource())) {
                            return Observable.just(s.getSource());
                        }
                        return Observable.empty();
                    }
                });
    }

    /**
     * Relative paths resolve against the base URL of the Retrofit that created the proxy: cdnHost
     * for the lookups and showFrame's fallback, and the iframe's host for getContent. Passing
     * "api" as the String tag is what makes the interceptor append the token.
     */
    public interface Api {

        @GET("?f=search_by_id&where=kinopoisk")
        Observable<List<Movie>> videosByKpId(@Query("id") String kpId, @Tag String tag);

        @GET("?f=search_by_id&where=imdb")
        Observable<List<Movie>> videosByImdb(@Query("id") String imdbId, @Tag String tag);

        @GET
        Observable<EmbedResult> iframe(@Url HttpUrl url, @Header("User-Agent") String userAgent, @Header("Referer") String referrer);

        @GET
        Observable<Media> showFrame(@Url HttpUrl showUrl, @Header("User-Agent") String userAgent, @Header("Referer") String referrer);

        @GET("video.js")
        Observable<SourceInfo> iframeByIMDBId(@Query("imdb_id") String imdbId, @Tag String tag);

        @GET("video.js")
        Observable<SourceInfo> iframeByKpId(@Query("kp_id") String kpId, @Tag String tag);

        /**
         * apiPath fills the whole relative path, so init's ust_cnt_url decides which endpoint
         * loadStreams hits. Because encoded is not set, Retrofit percent-encodes the value.
         */
        @GET("{contentUrl}")
        Observable<MovieContent> getContent(@Path(value = "contentUrl") String contentUrl, @Query("token") String token, @Query("id") String contentId, @Header("User-Agent") String ua, @Header("Referer") String referrer);
    }
}
