/*
 * Client for a video site whose host name is held in host. It finds films by search, resolves a
 * page to a playable Video, and lists season translations of a series. Each page URL first goes
 * through loadVideoInfo. The resulting KinoLiveVideoInfo then drives a second request: for the
 * player (stream URL), the playlist (episodes, via KinoLiveTranslations) or the year (for
 * matching). host is a static shared by all instances, so updateHost changes the base URL of every
 * later request. Most network errors are turned into empty streams, so callers get no result
 * rather than an error.
 */
package dkc.video.services.kinolive;

import android.content.Context;
import android.text.TextUtils;

import app.settings.AppSettings;

import app.video.network.UserAgent;
import dkc.video.services.ServiceUtils;
import dkc.video.services.VideoUtils;
import dkc.video.services.entities.FLPlaylistItem;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.SearchResults;
import dkc.video.services.entities.SeasonTranslation;
import dkc.video.services.entities.Video;
import dkc.video.services.entities.VideoStream;
import dkc.video.services.m3u8.M3U8Api;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;

import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

public class KinoLiveService {
    public static String host = "kino-live2.org";
    private final M3U8Api m3u8Api = new M3U8Api();
    private final boolean loadSettings;
    private final KinoLiveRetrofitFactory network;
    /**
     * Matches a host starting with "kino" and captures the digits before the first hyphen of the
     * path. For example, "kino-live2.org/1234-name.html" gives "1234". The match is
     * case-sensitive.
     */
    private static Pattern urlIdPattern = Pattern.compile("kino[-a-z0-9]+\\.[a-z\\.]+\\/(\\d+)-", Pattern.DOTALL);

    public KinoLiveService(Context context, boolean loadSettings) {
        this.loadSettings = loadSettings;
        network = new KinoLiveRetrofitFactory(context);
        // The proxy from settings is applied only when settings loading was requested.
        if (loadSettings)
            network.setProxy(AppSettings.getAntizapretProxy(context));
    }

    public static String getBaseUrl() {
        return "http://" + host;
    }

    /**
     * Returns null for empty input or when no part of the URL matches urlIdPattern.
     */
    public static String extractIdFromUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            Matcher matcher = urlIdPattern.matcher(url);
            if (matcher.find()) {
                return matcher.group(1);
            }
        }
        return null;
    }

    public interface API {
        @GET
        Observable<KinoLiveVideo> player(@Url HttpUrl videoUrl);

        @GET
        Observable<KinoLiveVideoInfo> videoInfo(@Url HttpUrl videoInfoUrl, @Header("Referer") String referer);

        @GET
        Observable<FLPlaylistItem> playlist(@Url HttpUrl url);

        /**
         * The query is marked as already encoded, so Retrofit does not encode it again. search
         * supplies the windows-1251 encoding.
         */
        @FormUrlEncoded
        @POST("index.php?do=search")
        Observable<SearchResults> search(
                @FieldMap Map<String, String> data,
                @Field(value = "story", encoded = true) String query,
                @Header("User-Agent") String userAgent,
                @Header("Referer") String referer);

    }

    private Observable<KinoLiveVideo> loadPlayer(String url) {
        // The player URL from the page is resolved against host. An unparsable result gives an
        // empty stream without any request.
        HttpUrl u = HttpUrl.parse(VideoUtils.resolveUrl(url, host));
        if (u == null)
            return Observable.empty();
        // A failed player request becomes an empty stream, so getVideo completes with no Video
        // instead of raising an error.
        return requestPlayer(u).onErrorResumeNext(Observable.<KinoLiveVideo>empty());
    }

    private Observable<KinoLiveVideo> requestPlayer(HttpUrl url) {
        // A new Retrofit is built on each call from the current getBaseUrl, so a host changed by
        // updateHost applies to the next request.
        Retrofit r = network.buildPlayerApi(getBaseUrl());
        API api = r.create(API.class);
        return api.player(url);
    }

    private Observable<FLPlaylistItem> requestPlaylist(HttpUrl url) {
        Retrofit r = network.buildPlaylistApi(getBaseUrl());
        API api = r.create(API.class);
        return api.playlist(url);
    }

    /**
     * Unlike loadPlayer, this builds the URL with VideoUtils.buildHttpUrl. A null result or any
     * request error gives an empty stream.
     */
    private Observable<KinoLiveVideoInfo> loadVideoInfo(String url) {
        HttpUrl u = VideoUtils.buildHttpUrl(url, host);
        if (u == null)
            return Observable.empty();
        return requestVideoInfo(u).onErrorResumeNext(Observable.<KinoLiveVideoInfo>empty());
    }

    private Observable<KinoLiveVideoInfo> requestVideoInfo(HttpUrl url) {
        Retrofit r = network.buildPlayerApi(getBaseUrl());
        API api = r.create(API.class);
        // The site root with a trailing slash is sent as the Referer.
        return api.videoInfo(url, getBaseUrl() + "/");
    }

    /**
     * Ignores a null context. Otherwise it initialises Urls and replaces host with the regional
     * value from settings, passing the current host as the fallback.
     */
    public static void updateHost(Context context) {
        if (context == null)
            return;
        Urls.Companion.init(context);
        host = AppSettings.getRegionalUrl(context, host, "kinolive", "kinolive_ru");
    }

    /**
     * Resolves a page URL to at most one Video. When the info has a player URL, the player is
     * loaded to get the stream URL. Infos still lacking a stream URL are dropped, so the result
     * may be empty.
     */
    public Observable<Video> getVideo(String url) {
        return loadVideoInfo(url)
                .flatMap(new Function<KinoLiveVideoInfo, Observable<KinoLiveVideoInfo>>() {
                    @Override
                    public Observable<KinoLiveVideoInfo> apply(final KinoLiveVideoInfo vi) throws Exception {
                        if (vi == null || TextUtils.isEmpty(vi.getPlayerUrl())) {
                            // With no player URL, the info passes through unchanged and survives
                            // the filter below only if it already carries a stream URL.
                            return Observable.just(vi);
                        }
                        return loadPlayer(vi.getPlayerUrl())
                                .map(new Function<KinoLiveVideo, KinoLiveVideoInfo>() {
                                    @Override
                                    public KinoLiveVideoInfo apply(KinoLiveVideo kinoLiveVideo) throws Exception {
                                        // An empty stream URL from the player keeps whatever
                                        // stream URL the info already had.
                                        if (!TextUtils.isEmpty(kinoLiveVideo.getStreamUrl())) {
                                            vi.setStreamUrl(kinoLiveVideo.getStreamUrl());
                                        }
                                        return vi;
                                    }
                                }
                                );
                    }
                })
                .filter(new Predicate<KinoLiveVideoInfo>() {
                    @Override
                    public boolean test(KinoLiveVideoInfo vi) throws Exception {
                        return vi != null && !TextUtils.isEmpty(vi.getStreamUrl());
                    }
                })
                .flatMap(new Function<KinoLiveVideoInfo, Observable<Video>>() {
                    @Override
                    public Observable<Video> apply(final KinoLiveVideoInfo info) throws Exception {
                        final Video video = new Video();
                        if (info != null && !TextUtils.isEmpty(info.getStreamUrl())) {
                            video.setTitle(info.getTitle());
                            // getTranslations passes the same source id 11 to
                            // KinoLiveTranslations.
                            video.setSourceId(11);
                            video.setId(info.getVideoId());
                            video.setSubtitle(info.getSubtitle());
                            // URLs containing .m3u8 or .manifest are expanded by M3U8Api into a
                            // list of streams. Any other URL becomes a single VideoStream.
                            if (info.getStreamUrl().contains(".m3u8") || info.getStreamUrl().contains(".manifest")) {
                                Observable<List<VideoStream>> streamsApi = m3u8Api.getStreams(info.getStreamUrl());
                                // If the stream list fails or comes back empty, onErrorResumeNext
                                // followed by defaultIfEmpty still emits the Video, just without
                                // those streams.
                                return streamsApi.map(new Function<List<VideoStream>, Video>() {
                                    @Override
                                    public Video apply(List<VideoStream> vs) throws Exception {
                                        if (vs != null)
                                            video.getStreams().addAll(vs);
                                        return video;
                                    }
                                }).onErrorResumeNext(Observable.<Video>empty()).defaultIfEmpty(video);
                            } else {
                                VideoStream s = new VideoStream(info.getStreamUrl());
                                video.getStreams().add(s);
                            }
                        }

                        return Observable.just(video);
                    }
                });
    }

    /**
     * Emits the translations of one season. The page's playlist URL is expanded by
     * getTranslations, each title is prefixed with the video title, and only translations whose
     * season equals the requested one are kept. Any error ends the stream empty.
     */
    public Observable<SeasonTranslation> getSeasonTranslations(String url, final int season) {
        return loadVideoInfo(url)
                .filter(new Predicate<KinoLiveVideoInfo>() {
                    @Override
                    public boolean test(KinoLiveVideoInfo vi) throws Exception {
                        return vi != null && !TextUtils.isEmpty(vi.getPlaylistUrl());
                    }
                })
                .flatMap(new Function<KinoLiveVideoInfo, Observable<SeasonTranslation>>() {
                    @Override
                    public Observable<SeasonTranslation> apply(final KinoLiveVideoInfo vi) throws Exception {
                        if (vi != null && !TextUtils.isEmpty(vi.getPlaylistUrl())) {
                            return getTranslations(vi.getPlaylistUrl())
                                    .map(new Function<SeasonTranslation, SeasonTranslation>() {
                                        @Override
                                        public SeasonTranslation apply(SeasonTranslation st) throws Exception {
                                            if (st != null) {
                                                // For example, video title "Show" and translation
                                                // title "Dub" give "Show Dub".
                                                st.setTitle(vi.getTitle() + " " + st.getTitle());
                                            }
                                            return st;
                                        }
                                    });
                        }
                        return Observable.empty();
                    }
                })
                .filter(new Predicate<SeasonTranslation>() {
                    @Override
                    public boolean test(SeasonTranslation st) throws Exception {
                        return st != null && st.getSeason() == season;
                    }
                })
                .onErrorResumeNext(Observable.<SeasonTranslation>empty());
    }

    /**
     * Builds season translations from a playlist URL, using its last path segment as the show id.
     * For example, ".../pl/123.txt" gives show id "123.txt" and translation ids such as
     * "123.txt#1". Request errors give an empty stream, and translations without episodes are
     * dropped.
     */
    public Observable<SeasonTranslation> getTranslations(String url) {
        final HttpUrl u = VideoUtils.buildHttpUrl(url, host);
        if (u == null)
            return Observable.empty();
        // OkHttp's pathSegments is never empty; a bare host yields one empty segment. So size
        // minus one is always a valid index.
        final String lastSegment = u.pathSegments().get(u.pathSegments().size() - 1);
        return requestPlaylist(u)
                .onErrorResumeNext(Observable.<FLPlaylistItem>empty())
                .flatMap(new Function<FLPlaylistItem, Observable<SeasonTranslation>>() {
                    @Override
                    public Observable<SeasonTranslation> apply(FLPlaylistItem item) throws Exception {
                        return KinoLiveTranslations.getTranslations(item, lastSegment, 11);
                    }
                })
                .filter(new Predicate<SeasonTranslation>() {
                    @Override
                    public boolean test(SeasonTranslation st) throws Exception {
                        return st != null && st.getEpisodes().size() > 0;
                    }
                });
    }

    /**
     * Empty queries produce no request. Otherwise the search form is posted with fixed fields
     * alongside the query.
     */
    public Observable<SearchResults> search(String query) {
        if (TextUtils.isEmpty(query))
            return Observable.empty();
        Map<String, String> data = new HashMap<>();
        data.put("do", "search");
        data.put("subaction", "search");
        data.put("search_start", "1");
        data.put("full_search", "0");
        data.put("result_from", "1");
        String q = query;
        try {
            // The query is encoded in windows-1251, where a space becomes "+". If that charset
            // were unsupported, the raw query would be sent as is.
            q = URLEncoder.encode(q, "windows-1251");
        } catch (UnsupportedEncodingException ignored) {
        }

        Retrofit r = network.buildSearchApi(getBaseUrl());
        API api = r.create(API.class);

        // A browser User-Agent is passed explicitly, so KinoLiveInterceptor does not replace it
        // with the default one.
        return api.search(data, q, UserAgent.BROWSER.getValue(), getBaseUrl() + "/");
    }

    /**
     * Searches by the target's prepared name and returns at most one matching Film. Candidates
     * need an id, a known year and a title matching the target's full name. A candidate whose
     * first year equals the target's is chosen. Otherwise, matching films that still show year 0
     * get their year loaded again and are compared once more.
     */
    public Observable<Film> findFilm(final Film target) {
        if (target == null || !target.isValid())
            return Observable.empty();
        return search(ServiceUtils.prepareQuery(target.getName()))
                .onErrorResumeNext(Observable.<SearchResults>empty())
                .flatMap(new Function<SearchResults, Observable<Film>>() {
                    @Override
                    public Observable<Film> apply(SearchResults searchResults) throws Exception {
                        return Observable.fromIterable(searchResults.getItems());
                    }
                })
                .filter(new Predicate<Film>() {
                    @Override
                    public boolean test(Film f) throws Exception {
                        return f != null && !TextUtils.isEmpty(f.getId());
                    }
                })
                .flatMap(new Function<Film, Observable<Film>>() {
                    @Override
                    public Observable<Film> apply(final Film f) throws Exception {
                        // A film whose year is already known skips the info request.
                        if (f.getFirstYear() > 0) {
                            return Observable.just(f);
                        }
                        // Films whose info has no year are dropped here. A failed info request
                        // drops them too, because loadVideoInfo turns errors into an empty stream.
                        return loadVideoInfo(f.getUrl())
                                .filter(new Predicate<KinoLiveVideoInfo>() {
                                    @Override
                                    public boolean test(KinoLiveVideoInfo i) throws Exception {
                                        return i != null && i.getYear() > 0;
                                    }
                                })
                                .map(new Function<KinoLiveVideoInfo, Film>() {
                                    @Override
                                    public Film apply(KinoLiveVideoInfo i) throws Exception {
                                        f.setYear(Integer.toString(i.getYear()));
                                        if (!TextUtils.isEmpty(i.getOriginalName()))
                                            f.setOriginalName(i.getOriginalName());
                                        return f;
                                    }
                                });
                    }
                })
                .toList()
                .toObservable()
                .flatMap(new Function<List<Film>, Observable<Film>>() {
                    // All candidates are gathered first so the year comparison sees the whole
                    // result set. The first title match with the target's year wins, in emission
                    // order.
                    @Override
                    public Observable<Film> apply(List<Film> films) throws Exception {
                        List<Film> filtered = new ArrayList<Film>();
                        if (films != null) {
                            for (Film film : films) {
                                if (ServiceUtils.matchesTitle(film, target.getFullName())) {
                                    filtered.add(film);
                                }
                            }
                        }
                        for (Film f : filtered) {
                            if (f.getFirstYear() == target.getFirstYear()) {
                                return Observable.just(f);
                            }
                        }
                        // With no exact year match, only films still at year 0 are rechecked. If
                        // none of them matches afterwards, the result is empty.
                        return Observable.<Film>fromIterable(filtered)
                                .filter(new Predicate<Film>() {
                                    @Override
                                    public boolean test(Film f) throws Exception {
                                        return f.getFirstYear() == 0;
                                    }
                                })
                                .flatMap(new Function<Film, Observable<Film>>() {
                                    @Override
                                    public Observable<Film> apply(final Film f) throws Exception {
                                        return loadVideoInfo(f.getUrl())
                                                .map(new Function<KinoLiveVideoInfo, Film>() {
                                                    @Override
                                                    public Film apply(KinoLiveVideoInfo vi) throws Exception {
                                                        if (vi != null && vi.getYear() > 0)
                                                            f.setYear(Integer.toString(vi.getYear()));
                                                        return f;
                                                    }
                                                });
                                    }
                                })
                                .toList()
                                .toObservable()
                                .flatMap(new Function<List<Film>, Observable<Film>>() {
                                    @Override
                                    public Observable<Film> apply(List<Film> films) throws Exception {
                                        // films comes from toList, which always emits a list,
                                        // possibly empty.
                                        for (Film f : films) {
                                            if (f.getFirstYear() == target.getFirstYear()) {
                                                return Observable.just(f);
                                            }
                                        }
                                        return Observable.empty();
                                    }
                                });
                    }
                });
    }
}
