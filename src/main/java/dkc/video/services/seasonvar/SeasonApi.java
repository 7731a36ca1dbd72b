/*
 * Finds a film's season on a video site, lists that season's voice tracks, and turns a track's
 * playlist into Episode objects with playable streams. findSeasonForFilm searches by title and
 * narrows the site's suggestions to one season page. getTranslations moves to the requested season
 * number and posts for its tracks. getEpisodes loads a track's playlist, optionally retries
 * through a web proxy with a fresh secure value, and parses each video entry. Most pipelines turn
 * errors into empty streams, so callers see "nothing found" rather than an error. checkPremium
 * separately checks an account's premium status.
 */
package dkc.video.services.seasonvar;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import app.settings.AppSettings;

import com.peldavel.conf.AppConfig;

import app.video.network.HashUtils;
import app.video.network.SafeHttpClient;
import dkc.video.services.ServiceUtils;
import dkc.video.services.UppodConfig;
import dkc.video.services.VideoUtils;
import dkc.video.services.entities.Episode;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.SeasonTranslation;
import dkc.video.services.entities.SourceInfo;
import dkc.video.services.entities.VideoStream;
import dkc.video.services.seasonvar.converters.SeasonvarConverterFactory;
import dkc.video.services.seasonvar.model.Movie;
import dkc.video.services.webproxy.WebProxyFacade;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

import timber.log.Timber;

public class SeasonApi {
    /**
     * BASE_URL is computed from HOST once, when the class loads. Assigning HOST later changes only
     * the https host that checkPremium builds at call time.
     */
    public static String HOST = "seasonvar.ru";
    private static String BASE_URL = "http://" + HOST + "/";
    /**
     * Group 1 is the digit run just before a space and the episode word. For example, a title "12
     * серия" gives 12.
     */
    private static final Pattern EPISODE_PATTERN = Pattern.compile("(\\d+)\\s(серия|Серия)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern FILMS_PATTERN = Pattern.compile("(\\/[a-z0-9]+\\/[a-z0-9]{2}_)", Pattern.DOTALL);
    private final SeasonClient apiClient;
    /**
     * Only a weak reference is held, so contextRef.get() can return null later. The AppConfig
     * calls in loadTranslations then receive that null.
     */
    private final WeakReference<Context> contextRef;

    /**
     * When antizapret is true, the proxy from AppSettings is set on apiClient. It covers requests
     * built from apiClient, but not the separate SafeHttpClient instances in loadSecurePlaylist.
     */
    public SeasonApi(Context context, boolean antizapret) {
        contextRef = new WeakReference<>(context);
        apiClient = new SeasonClient(contextRef.get());
        if (antizapret) apiClient.setProxy(AppSettings.getAntizapretProxy(context));
    }

    /**
     * Returns the given season unchanged when its number already matches. Otherwise the number is
     * looked up in season.getSeasons() with "" as the default. For example, a season 1 page asked
     * for season 3 fetches the url stored under 3; if none is stored, getSeasonByUrl receives ""
     * and returns empty.
     */
    private Observable<Season> findSeason(final Season season, int season_number) {
        if (season == null) return Observable.empty();
        return season.getSeason() == season_number ? Observable.just(season) :
                getSeasonByUrl(season.getSeasons().get(season_number, ""));
    }

    /**
     * createService parses the page with the site converter into a Season, and BASE_URL is sent as
     * the Referer.
     */
    private Observable<Season> fetchSeason(HttpUrl url) {
        return apiClient.createService(BASE_URL, 2).create(SeasonWar.class).getSeasonDetails(url, BASE_URL);
    }

    /**
     * By default this requests playls2/{key}/plist.txt, decoded with Gson because it uses
     * createRetrofit. The url argument is sent only as the Referer. It emits at most one Pl, and
     * only when that Pl holds at least one video.
     */
    private Observable<UppodConfig.Pl> loadPlaylist(String playlist_key, final String playlist_ur, String url) {
        SeasonWar api = apiClient.createRetrofit(BASE_URL, 2).create(SeasonWar.class);
        // The time query is the current millisecond clock, so each call sends a different value.
        Observable<List<UppodConfig.Video>> listObservable = api.playlistWS(playlist_key, System.currentTimeMillis(), url);
        if (!TextUtils.isEmpty(playlist_ur)) {
            HttpUrl u = HttpUrl.parse(VideoUtils.resolveUrl(playlist_ur, BASE_URL));
            // The track's own playlist url replaces the key-based request only when it resolves
            // against BASE_URL to a parsable HttpUrl; otherwise the key-based request is kept.
            if (u != null) listObservable = api.playlistWS(u, url);
        }
        return listObservable
                .map(new Function<List<UppodConfig.Video>, UppodConfig.Pl>() {
                    @Override
                    public UppodConfig.Pl apply(List<UppodConfig.Video> videos) throws Exception {
                        // A null list leaves playlist.playlist as Pl initialises it, and the
                        // filter below then judges that value.
                        UppodConfig.Pl playlist = new UppodConfig.Pl();
                        if (videos != null) {
                            playlist.playlist = videos;
                        }
                        return playlist;
                    }
                })
                .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends UppodConfig.Pl>>() {
                    @Override
                    public ObservableSource<? extends UppodConfig.Pl> apply(Throwable throwable) throws Exception {
                        // The error is logged and replaced by Observable.empty() instead of being rethrown.
                        Timber.e(throwable);
                        return Observable.empty();
                    }
                })
                .onErrorResumeNext(Observable.empty())
                .filter(new Predicate<UppodConfig.Pl>() {
                    @Override
                    public boolean test(UppodConfig.Pl playlist) throws Exception {
                        return playlist != null && playlist.playlist != null && playlist.playlist.size() > 0;
                    }
                });
    }

    // Fetches a fresh secure token through the web proxy and substitutes it into the playlist key
    private Observable<UppodConfig.Pl> loadSecurePlaylist(final String secure, final String variable, final String url) {
        // The season page is fetched through the web proxy host, with allowCookies set to "on" and
        // the proxy host as Referer. The parsed Season supplies the new secure value.
        return new SafeHttpClient()
                .buildRetrofit(WebProxyFacade.getProxyHost(), new SeasonvarConverterFactory(),2)
                .create(SeasonWar.class)
                .getSeasonDetailsAlt(url, "on", WebProxyFacade.getProxyHost())
                .map(new Function<Season, Season>() {
                    @Override
                    public Season apply(Season season) throws Exception {
                        if (season != null && TextUtils.isEmpty(season.getUrl())) season.setUrl(url);
                        return season;
                    }
                })
                .map(new Function<Season, String>() {
                    @Override
                    public String apply(Season season) throws Exception {
                        return !TextUtils.isEmpty(season.getSecure()) ? season.getSecure() : "";
                    }
                })
                .onErrorResumeNext(Observable.empty())
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String s) throws Exception {
                        return !TextUtils.isEmpty(s);
                    }
                })
                .flatMap(new Function<String, ObservableSource<UppodConfig.Pl>>() {
                    @Override
                    public ObservableSource<UppodConfig.Pl> apply(String newSecure) throws Exception {
                        // Each occurrence of the old secure value inside the key is replaced. For
                        // example, key "ab12cd" with old secure "12" and new secure "99" gives
                        // "playls2/ab99cd/list.xml?time=<now>", which is resolved against BASE_URL
                        // and then wrapped by buildProxyUrl.
                        String playlistUrl = VideoUtils.resolveUrl(String.format(Locale.ROOT, "playls2/%s/list.xml?time=%d",
                                variable.replace(secure, newSecure), System.currentTimeMillis()), BASE_URL);
                        // This request uses the site converter and the list.xml form, unlike
                        // loadPlaylist's Gson plist.txt request. Its errors are logged and
                        // replaced by an empty result.
                        return new SafeHttpClient()
                                .buildRetrofit(WebProxyFacade.getProxyHost(), new SeasonvarConverterFactory(), 2)
                                .create(SeasonWar.class)
                                .playlistAlt(WebProxyFacade.buildProxyUrl(playlistUrl), WebProxyFacade.buildProxyUrl(url).toString())
                                .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends UppodConfig.Pl>>() {
                                    @Override
                                    public ObservableSource<? extends UppodConfig.Pl> apply(Throwable throwable) throws Exception {
                                        Timber.e(throwable);
                                        return Observable.empty();
                                    }
                                })
                                .filter(new Predicate<UppodConfig.Pl>() {
                                    @Override
                                    public boolean test(UppodConfig.Pl playlist) throws Exception {
                                        return playlist != null && playlist.playlist != null && playlist.playlist.size() > 0;
                                    }
                                });
                    }
                });
    }

    /**
     * Video is a subtype of Pl, so the method recurses through nested playlists. An entry that is
     * a Video with a non-empty file is emitted as it is. Otherwise its children are resolved in
     * turn, and anything else yields nothing. For example, a folder entry whose file is empty but
     * which holds two videos emits those two videos.
     */
    private Observable<UppodConfig.Video> resolveVideos(UppodConfig.Pl playlist) {
        if (playlist == null) return Observable.empty();
        if (playlist instanceof UppodConfig.Video && !TextUtils.isEmpty(((UppodConfig.Video)playlist).file)) return Observable.just((UppodConfig.Video)playlist);
        if (playlist.playlist != null && playlist.playlist.size() > 0) {
            return Observable.fromIterable(playlist.playlist)
                    .flatMap(new Function<UppodConfig.Video, Observable<UppodConfig.Video>>() {
                        @Override
                        public Observable<UppodConfig.Video> apply(UppodConfig.Video v) {
                            return resolveVideos(v);
                        }
                    });
        }
        return Observable.empty();
    }

    /**
     * Makes sure the season has a secure value, then posts player.php with type "html5", the
     * season id, the serial id and the secure value. It emits each non-null VoiceItem from the
     * response.
     */
    private Observable<VoiceItem> loadTranslations(final Season season) {
        if (season == null) return Observable.empty();

        // When the page gave no secure value, the last stored SEASON_SEC_MARK is used. The
        // time-based hash is only the default for when nothing is stored. A secure value taken
        // from a page is stored for later calls.
        if (TextUtils.isEmpty(season.getSecure())) {
            // The cast keeps the low 32 bits of the millisecond clock before hex formatting, so
            // the value can be negative and print as eight hex digits.
            String sec = HashUtils.hash(Integer.toHexString((int)System.currentTimeMillis()));
            sec = AppConfig.getString(contextRef.get(), "SEASON_SEC_MARK", sec);
            if (TextUtils.isEmpty(sec)) return Observable.empty();
            // This changes the passed Season, and getTranslations later copies this value into
            // every translation it builds.
            season.setSecure(sec);
        } else  {
            AppConfig.putString(contextRef.get(),"SEASON_SEC_MARK", season.getSecure());
        }

        return apiClient.createService(BASE_URL, 2).create(SeasonWar.class)
                .translations("html5", season.getId(), season.getSerialId(), season.getSecure())
                .flatMap(new Function<Voices, Observable<VoiceItem>>() {
                    @Override
                    public Observable<VoiceItem> apply(Voices v) {
                        // Null or empty Voices yields Observable.empty().
                        if (v != null && v.size() > 0) return Observable.fromIterable(v.getItems());
                        return Observable.empty();
                    }
                })
                .filter(new Predicate<VoiceItem>() {
                    @Override
                    public boolean test(VoiceItem voice) {
                        return voice != null;
                    }
                })
                ;
    }

    private Observable<Season> searchSeason(final Film film, String text) {
        if (TextUtils.isEmpty(text) || film == null) return Observable.empty();
        // "!" is stripped from the query before the autocomplete request, whose JSON is decoded by
        // Gson.
        return apiClient.createRetrofit(BASE_URL, 2).create(SeasonWar.class).suggest(text.replace("!", ""))
                .flatMap(new Function<SuggestResults, Observable<SuggestResults.Suggestion>>() {
                    @Override
                    public Observable<SuggestResults.Suggestion> apply(SuggestResults results) {
                        if (results != null && results.data != null && results.data.length > 0) {
                            return Observable.fromIterable(results.getSuggestions());
                        }
                        return Observable.empty();
                    }
                })
                .filter(new Predicate<SuggestResults.Suggestion>() {
                    @Override
                    public boolean test(SuggestResults.Suggestion suggestion) {
                        // Only suggestions that isFirstSeason accepts go on; the season page
                        // fetched from such a suggestion is later used to reach other seasons by
                        // number.
                        return suggestion != null && suggestion.isFirstSeason();
                    }
                }).filter(new Predicate<SuggestResults.Suggestion>() {
                    @Override
                    public boolean test(SuggestResults.Suggestion suggestion) {
                        // The "(1 сезон)" marker is removed from the suggestion title before it is
                        // compared with film.getFullName().
                        return ServiceUtils.matchTitle(suggestion.title.replace("(1 сезон)", ""), null, film.getFullName());
                    }
                }).flatMap(new Function<SuggestResults.Suggestion, Observable<Season>>() {
                    @Override
                    public Observable<Season> apply(SuggestResults.Suggestion suggestion) {
                        return getSeasonByUrl(suggestion.url);
                    }
                })
                .filter(new Predicate<Season>() {
                    @Override
                    public boolean test(Season ss) {
                        // Keeps only pages with a name, a year and a first year within one year of
                        // the film's. For example, a film from 2010 accepts 2009 through 2011 and
                        // rejects a first year of 0.
                        return ss != null
                                && !TextUtils.isEmpty(ss.getName())
                                && !TextUtils.isEmpty(ss.getYear())
                                && ss.getFirstYear() > 0
                                && ss.getFirstYear() >= film.getFirstYear() - 1
                                && ss.getFirstYear() <= film.getFirstYear() + 1;
                    }
                })
                .toList()
                .toObservable()
                .flatMap(new Function<List<Season>, Observable<Season>>() {
                    @Override
                    public Observable<Season> apply(List<Season> seasons) {
                        if (seasons != null) {
                            Season ss = ServiceUtils.findBestMatch(seasons, film, false);
                            if (ss != null) return Observable.just(ss);
                        }
                        return Observable.empty();
                    }
                })
                .filter(new Predicate<Season>() {
                    @Override
                    public boolean test(Season season) {
                        // A season without a serial id is dropped, since loadTranslations posts
                        // that id.
                        return season != null && !TextUtils.isEmpty(season.getSerialId());
                    }
                })
                .onErrorResumeNext(Observable.empty())
                ;

    }

    public Observable<Season> getSeasonByUrl(final String url) {
        // An empty url yields Observable.empty() without a request. A season lacking its own url keeps the
        // url string exactly as passed.
        if (TextUtils.isEmpty(url)) return Observable.empty();
        HttpUrl u = HttpUrl.parse(BASE_URL).resolve(url);
        return fetchSeason(u)
                .map(new Function<Season, Season>() {
                    @Override
                    public Season apply(Season season) {
                        if (season != null && TextUtils.isEmpty(season.getUrl()))
                            season.setUrl(url);
                        return season;
                    }
                });
    }

    /**
     * The mapping reads the season that findSeason emitted, not the argument, because the inner
     * parameter hides the outer one. A request for another season number therefore gets that
     * season's ids, secure value and url.
     */
    public Observable<SeasonTranslation> getTranslations(Season season, int season_number) {
        return findSeason(season, season_number)
                .flatMap(new Function<Season, Observable<SeasonTranslation>>() {
                    @Override
                    public Observable<SeasonTranslation> apply(final Season season) {
                        return loadTranslations(season)
                                .map(new Function<VoiceItem, SeasonTranslation>() {
                                    @Override
                                    public SeasonTranslation apply(VoiceItem item) {
                                        SeasonvarTranslation translation = new SeasonvarTranslation();
                                        // The id joins the season id and the track title. For
                                        // example, id "77" and title "Original" give
                                        // "77_Original".
                                        translation.setId(season.getId() + "_" + item.getTitle());
                                        translation.setSeason(season.getSeason());
                                        translation.setSerialId(season.getSerialId());
                                        translation.setSecure(season.getSecure());
                                        translation.setKey(item.getKey());
                                        translation.setTotalEpisodes(item.getTotalEpisodes());
                                        translation.setTitle(item.getTitle());
                                        translation.setShowId(season.getId());
                                        translation.setUrl(season.getUrl());
                                        translation.setPlaylistUr(item.getPlaylistUrl());

                                        // Both this title and the one below get language id 3.
                                        // Other titles keep whatever SeasonvarTranslation holds by
                                        // default.
                                        if ("Субтитры".equalsIgnoreCase(item.getTitle())) {
                                            translation.setLanguageId(3);
                                        }

                                        if ("Оригинал".equalsIgnoreCase(item.getTitle())) {
                                            translation.setLanguageId(3);
                                        }
                                        return translation;
                                    }
                                });
                    }
                });
    }

    /**
     * Stream urls come from the playlist of translation.getKey() or its own playlist url. The page
     * url built here serves only as the Referer and the source for the proxy fallback.
     */
    public Observable<Episode> getEpisodes(final SeasonvarTranslation translation, boolean specialFallback) {
        if (translation == null) return Observable.empty();
        // translation.getUrl() must be non-null, because this runs before the stream exists and is
        // not covered by its error handling. The leading slash is removed so joining with BASE_URL
        // gives one slash, e.g. "/serial.html" becomes BASE_URL + "serial.html".
        final String trUrl = translation.getUrl().startsWith("/")? translation.getUrl().substring(1) : translation.getUrl();
        String url = BASE_URL + trUrl;
        // The secure-token reload is tried only when specialFallback is true and loadPlaylist
        // emits nothing, which includes its logged and swallowed errors.
        return loadPlaylist(translation.getKey(), translation.getPlaylistUr(), url)
                .switchIfEmpty(specialFallback?
                        loadSecurePlaylist(translation.getSecure(), translation.getKey(), url)
                        : Observable.empty())
                .flatMap(new Function<UppodConfig.Pl, Observable<UppodConfig.Video>>() {
                    @Override
                    public Observable<UppodConfig.Video> apply(UppodConfig.Pl pl) {
                        return resolveVideos(pl);
                    }
                })
                .filter(new Predicate<UppodConfig.Video>() {
                    @Override
                    public boolean test(UppodConfig.Video video) {
                        return video != null && !TextUtils.isEmpty(video.file);
                    }
                })
                .map(new Function<UppodConfig.Video, Episode>() {
                    @Override
                    public Episode apply(UppodConfig.Video v) {
                        Episode episode = new Episode();
                        // The episode id is the raw video title, taken before any subtitle is
                        // split off.
                        episode.setId(v.getTitle());
                        episode.setLanguageId(translation.getLanguageId());
                        episode.setSourceId(translation.getSourceId());
                        episode.setSeason(translation.getSeason());
                        episode.setTranslationId(translation.getId());
                        // Links marked with "#2" are Base64 encoded with filler fragments inserted
                        if (v.file.startsWith("#2")) {
                            v.file = v.file.replace("#2", "")
                                    .replace("//Z3JpZA==", "")
                                    .replace("//b2xvbG8=", "");
                            // new String uses the platform default charset. A malformed value
                            // makes decode throw, and the final onErrorResumeNext then ends the
                            // whole episode stream empty, so later entries are lost too.
                            v.file = new String(Base64.decode(v.file, Base64.DEFAULT));
                        }

                        // " or " separates alternative links, and each becomes its own stream. For
                        // example, "x/hd_1.mp4 or x/1.mp4" gives a stream at 720 and one at 480.
                        for (String pl : v.file.split(" or ")) {
                            VideoStream videoStream = new VideoStream(pl);
                            if (videoStream.getUrl().contains("/hd_")) videoStream.setQuality(720);
                            else videoStream.setQuality(480);
                            episode.getStreams().add(videoStream);
                        }

                        // The subtitle is the text after the last '>'. For example, "3
                        // серия<br>Pilot" gives "Pilot".
                        if (v.getTitle().contains("<br>")) {
                            episode.setSubtitle(v.getTitle().substring(v.getTitle().lastIndexOf(">") + 1));
                        }

                        if (!TextUtils.isEmpty(v.getSubtitle())) {
                            episode.setSubStreams(new String[] {v.getSubtitle()});
                        }

                        // If the title has no number, the episode keeps its default and is judged
                        // by the filter below. A digit run too long for an int makes parseInt
                        // throw, which also ends the whole stream empty.
                        Matcher m = EPISODE_PATTERN.matcher(v.getTitle());
                        if (m.find()) {
                            episode.setEpisode(Integer.parseInt(m.group(1)));
                        }
                        return episode;
                    }
                })
                .filter(new Predicate<Episode>() {
                    @Override
                    public boolean test(Episode episode) {
                        // Only episodes with a positive number are kept.
                        return episode != null && episode.getEpisode() > 0;
                    }
                })
                .onErrorResumeNext(Observable.empty());
    }

    public Observable<Season> findSeasonForFilm(final Film film) {
        // defer reads the film's names only at subscription time. The original title is searched
        // first, and the local title only if that search finds nothing. A null film or blank names
        // produce empty queries, which searchSeason answers with empty.
        return Observable.defer(new Callable<ObservableSource<? extends Season>>() {
            @Override
            public Observable<Season> call() {
                String search_query2 = "";
                String search_query = "";

                if (film != null) {
                    search_query2 = !TextUtils.isEmpty(film.getOriginalName()) ? ServiceUtils.normalizeTitle(film.getOriginalName()) : "";
                    search_query = !TextUtils.isEmpty(film.getName()) ? ServiceUtils.normalizeTitle(film.getName()) : "";
                }
                return searchSeason(film, search_query2)
                        .switchIfEmpty(searchSeason(film, search_query));
            }
        });

    }

    /**
     * A blank login or password returns a non-premium result without any request.
     */
    public Single<SourceInfo> checkPremium(final String login, String password) {
        if (TextUtils.isEmpty(login) || TextUtils.isEmpty(password))
            return Single.just(new SourceInfo(false, null));
        // The premium page is read over plain http, while the login form is posted over https to
        // the same HOST.
        SeasonWar api = apiClient.createService(BASE_URL, 2).create(SeasonWar.class);
        SeasonWar authApi = apiClient.createService("https://" + HOST + "/", 2).create(SeasonWar.class);
        return api.premium()
                .onErrorResumeNext(Maybe.empty())
                .filter(new Predicate<SourceInfo>() {
                    @Override
                    public boolean test(SourceInfo sourceInfo) throws Exception {
                        return sourceInfo.isEnabled()
                                && sourceInfo.getDetails() != null
                                && login.equalsIgnoreCase(sourceInfo.getDetails().getUrl());
                    }
                })
                .switchIfEmpty(authApi.auth(login, password))
                .onErrorResumeNext(Maybe.empty())
                .toSingle(new SourceInfo(false, null));
    }

    /**
     * Retrofit declarations for the site. The converter that decodes a response depends on whether
     * the service came from createService (site converter) or createRetrofit (Gson), not on these
     * methods.
     */
    public interface SeasonWar {

        @Headers({"X-Requested-With:XMLHttpRequest", "DNT:1"})
        @FormUrlEncoded
        @POST("player.php")
        Observable<Voices> translations(
                @Field("type") String type,
                @Field("id") String id,
                @Field("serial_id") String serial_id,
                @Field("secure") String secure);

        /**
         * encoded = true puts the key into the path as it is, so its characters are not
         * percent-encoded.
         */
        @GET("playls2/{key}/plist.txt")
        @Headers({"X-Requested-With:XMLHttpRequest"})
        Observable<List<UppodConfig.Video>> playlistWS(
                @Path(value = "key", encoded = true) String key,
                @Query("time") long time,
                @Header("Referer") String referer
        );

        @GET("playls2/{key}/list.xml")
        @Headers({"X-Requested-With:XMLHttpRequest"})
        Observable<UppodConfig.Pl> playlist(
                @Path(value = "key", encoded = true) String key,
                @Query("time") long time,
                @Header("Referer") String referer
        );

        /**
         * Posted to the web proxy host: u is the target page url, and the proxy's reply is parsed
         * into a Season.
         */
        @FormUrlEncoded
        @POST("includes/process.php?action=update")
        Observable<Season> getSeasonDetailsAlt(
                @Field("u") String url,
                @Field("allowCookies") String allowCookies,
                @Header("Referer") String referer
        );

        @GET
        Observable<Season> getSeasonDetails(@Url HttpUrl url, @Header("Referer") String referer);

        @GET
        @Headers("X-Requested-With:XMLHttpRequest")
        Observable<List<UppodConfig.Video>> playlistWS(@Url HttpUrl url, @Header("Referer") String referer);

        @GET
        @Headers("X-Requested-With:XMLHttpRequest")
        Observable<UppodConfig.Pl> playlistAlt(@Url HttpUrl url, @Header("Referer") String referer);

        @GET("autocomplete.php")
        @Headers({"X-Requested-With:XMLHttpRequest"})
        Observable<SuggestResults> suggest(@Query("query") String query);

        @GET("premium")
        Maybe<SourceInfo> premium();

        /**
         * The leading slash makes the path absolute from the host root, whatever path the base url
         * has.
         */
        @FormUrlEncoded
        @POST("/?mod=login")
        Maybe<SourceInfo> auth(@Field("login") String login, @Field("password") String password);
    }

    interface MovieApi {

        @GET("season/v2/{id}")
        Single<dkc.video.services.seasonvar.model.Season> getSeasonById(@Path("id") int id);

        @GET("searching/byName/{name}")
        Single<List<Movie>> getMovieByName(@Path("name") String name);

        @GET("movies/v2/getAll/{id}")
        Single<List<Movie>> getMovieByID(@Path("id") int id);
    }
}
