/*
 * Client for the Filmix partner API that turns its JSON responses into the app's shared entities,
 * such as films, videos, seasons, torrents, schedules and persons, as RxJava streams. Each public
 * method gets the Retrofit service from getApi, whose network client carries an
 * AuthTokenInterceptor bound to this instance, and then maps the response in lambdas or in small
 * helper classes such as SeasonFetcher and SeasonTorrentFetcher. Login keys and the auth token
 * live in FXVidLogin's shared companion state, which the constructors, setToken and logout write.
 * The static enabled flag gates most calls for every instance. Many list methods turn request
 * errors into an empty stream and drop empty results instead of emitting them.
 */
package dkc.video.services.filmix;

import android.content.Context;
import android.text.TextUtils;

import app.cache.MemoryCache;
import com.peldavel.conf.AppConfig;
import dkc.video.info.SInfo;
import app.video.network.BaseApiClient;
import app.video.network.SafeHttpClient;
import dkc.video.services.IPApi;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.FilmsPageable;
import dkc.video.services.entities.Person;
import dkc.video.services.entities.SeasonTranslation;
import dkc.video.services.entities.ShowSchedule;
import dkc.video.services.entities.SourceInfo;
import dkc.video.services.entities.TorrentVideo;
import dkc.video.services.entities.Trailer;
import dkc.video.services.entities.Video;
import dkc.video.services.entities.VideoStream;
import dkc.video.services.filmix.model.ExtraQualityProvider;
import dkc.video.services.filmix.model.ApiTorrSeason;
import dkc.video.services.filmix.model.ApiTorrent;
import dkc.video.services.filmix.model.FXPerson;
import dkc.video.services.filmix.model.FXVid;
import dkc.video.services.filmix.model.FXVideo;
import dkc.video.services.filmix.model.ItemsList;
import dkc.video.services.filmix.model.PersonsList;
import dkc.video.services.filmix.model.vidapi.EpisodeSchedule;
import dkc.video.services.filmix.model.vidapi.FXBaseFilm;
import dkc.video.services.filmix.model.vidapi.FXFilmDump;
import dkc.video.services.filmix.model.vidapi.FXFilmsListResp;
import dkc.video.services.filmix.model.vidapi.FXFimDetails;
import dkc.video.services.filmix.model.vidapi.FXImages;
import dkc.video.services.filmix.model.vidapi.FXLog;
import dkc.video.services.filmix.model.vidapi.FXMaxEp;
import dkc.video.services.filmix.model.vidapi.FXPersonDetails;
import dkc.video.services.filmix.model.vidapi.FXTrailer;
import dkc.video.services.filmix.model.vidapi.FXVidFilmTranslation;
import dkc.video.services.filmix.model.vidapi.FXVidLogin;
import dkc.video.services.filmix.model.vidapi.FXVidShowTranslation;
import dkc.video.services.filmix.model.vidapi.FilmixFilmDetailsA;
import dkc.video.services.filmix.model.vidapi.ShowSeasonSchedule;
import dkc.video.services.filmix.model.vidapi.Token;
import dkc.video.services.filmix.network.AuthTokenInterceptor;
import dkc.video.services.filmix.network.FilmixClientFactory;

import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.functions.Function3;
import io.reactivex.functions.Predicate;

import java.lang.ref.WeakReference;

import timber.log.Timber;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public class FXVidApi {
    /**
     * Shared by all instances. Most fetch methods return an empty stream while it is false, and
     * getIpInfo sets it back to true whenever a response arrives.
     */
    public static boolean enabled = true;
    private final SafeHttpClient networkClient;
    /**
     * Only the application context is kept, and only weakly. setToken, getFilmDetails and
     * getFilteredList read it later through get().
     */
    private final WeakReference<Context> contextRef;

    /**
     * Credentials are stored only when both login and password are non-empty, and only after the
     * base constructor has set the app keys and token.
     */
    public FXVidApi(Context context, String login, String password) {
        this(context);
        if (!TextUtils.isEmpty(login) && !TextUtils.isEmpty(password)) {
            FXVidLogin.Companion.setEmailAndPassword(login, password);
        }
    }

    public FXVidApi(Context context) {
        contextRef = new WeakReference<>(context.getApplicationContext());
        SInfo appInfo = new SInfo();
        // App keys and the stored token are written into FXVidLogin's shared state. Each new
        // instance overwrites what an earlier one set. Without the native library they stay empty.
        try {
            FXVidLogin.Companion.login(appInfo.fak(context), appInfo.fsn(context));
            FXVidLogin.Companion.setAuthToken(appInfo.fatk(context));
        } catch (UnsatisfiedLinkError e) {
            Timber.e(e);
        }
        // The interceptor is given this instance, so every request built from this client passes
        // through an interceptor bound to this API object.
        networkClient = new FilmixClientFactory(context);
        networkClient.addInterceptor(new AuthTokenInterceptor(this));
    }

    /**
     * Retrofit service for the partner API, with paths relative to FilmixUtils.partnerApiUrl. Two
     * pairs of methods share a path and differ only in the type the response is read into.
     */
    public interface Api {
        /**
         * The only endpoint that returns a plain Retrofit Call instead of an Rx type, so the
         * caller must execute or enqueue it. It posts the key, token, user name and password as
         * form fields.
         */
        @POST("request_token")
        @FormUrlEncoded
        Call<Token> login(@Field("key") String key, @Field("token") String token, @Field("user_name") String name, @Field("user_passw") String password);

        @GET("profile/login")
        Single<FXLog> profile();

        @GET("film/{id}/details")
        Maybe<FXFimDetails> details(@Path("id") String filmId);

        @GET("film/{id}/episodes")
        Observable<Map<String, ShowSeasonSchedule>> episodes(@Path("id") String filmId);

        @GET("film/{id}/images")
        Observable<FXImages> images(@Path("id") String filmId);

        /**
         * Same path as showTorrents. For films the body is read as a flat torrent list, and
         * getTorrents' isSerial flag decides which of the two is used.
         */
        @GET("film/{id}/torrents")
        Observable<List<ApiTorrent>> filmTorrents(@Path("id") String filmId);

        @GET("film/{id}/torrents")
        Observable<List<ApiTorrSeason>> showTorrents(@Path("id") String filmId);

        /**
         * Retrofit leaves null arguments out of the query. getFilteredList and getNewsList fill
         * different subsets of these parameters.
         */
        @GET("list")
        Observable<FXFilmsListResp> list(@Query("search") String search,
                                  @Query("year") String year,
                                  @Query("category") String category,
                                  @Query("genre") String genre,
                                  @Query("country") String country,
                                  @Query("sort") String sort,
                                  @Query("imdb") String imdb,
                                  @Query("kp") String kp,
                                  @Query("quality") String hd,
                                  @Query("page") int page);

        /**
         * Declared with Response, so getIpInfo can read the headers and also receives replies with
         * error statuses.
         */
        @GET("my_ip")
        Observable<Response<IPApi.IPAddrInfo>> ip();

        @GET("viewing")
        Observable<FXFilmsListResp> viewing(@Query("page") int page);

        @GET("popular")
        Observable<FXFilmsListResp> popular(@Query("page") int page);

        @GET("suggests")
        Observable<FXFilmsListResp> suggests(@Query("query") String text);

        @GET("film/{id}/related")
        Observable<FXFilmsListResp> relatedFilms(@Path("id") String filmId);

        @GET("person/{id}")
        Observable<FXPersonDetails> person(@Path("id") String personId);

        @GET("person/search/{query}")
        Observable<List<FXPerson>> searchPerson(@Path("query") String search);

        @GET("film/{id}/trailers")
        Observable<List<FXTrailer>> trailers(@Path("id") String filmId);

        /**
         * Same path as showVideos. Films read it as a list of translations with files, and shows
         * read it as translations holding seasons and episodes.
         */
        @GET("video_links/{filmId}")
        Observable<List<FXVidFilmTranslation>> filmVideos(@Path("filmId") String filmId);

        @GET("video_links/{filmId}")
        Maybe<List<FXVidShowTranslation>> showVideos(@Path("filmId") String filmId);
    }

    /**
     * Stores the token in FXVidLogin and persists it under "X-FX-Token". The HTTP and memory
     * caches are cleared only when a non-null token differs, ignoring case, from the current one,
     * so responses cached under another token are not served again. Setting the same token again
     * keeps the caches, and a null token is still stored but clears nothing.
     */
    public void setToken(String token) {
        if (token != null && !token.equalsIgnoreCase(FXVidLogin.Companion.getInstance().getAuthToken())) {
            BaseApiClient.clearHttpCache();
            MemoryCache.clear();
        }
        FXVidLogin.Companion.setAuthToken(token);
        AppConfig.putString(contextRef.get(), "X-FX-Token", token);
    }

    /**
     * Each public method calls this anew to get a service for the partner URL. getFilmDump keeps
     * one instance for its three combined requests.
     */
    public Api getApi() {
        return networkClient.createRetrofit(FilmixUtils.partnerApiUrl, 2).create(Api.class);
    }

    /**
     * Maps the login profile onto the generic SourceInfo and reuses its fields for other meanings:
     * userAgent holds the photo, url the login name, cookies the display name, label the user id
     * and language the subscription level.
     */
    public Single<SourceInfo> getProfile() {
        return getApi().profile()
                .map(log -> {
                    SourceInfo info = new SourceInfo();
                    if (log != null) {
                        // Enabled is true only for status "ok", in any letter case. A null log
                        // yields a disabled SourceInfo with no details.
                        info.setEnabled("ok".equalsIgnoreCase(log.status));
                        // Details are attached only when a user id is present.
                        if (!TextUtils.isEmpty(log.user_id)) {
                            SourceInfo.Details d = new SourceInfo.Details();
                            d.setUserAgent(log.foto);
                            d.setUrl(log.login);
                            d.setCookies(log.display_name);
                            d.setLabel(log.user_id);
                            // The level is "2" for pro-plus and "1" for pro, otherwise "0".
                            // Pro-plus wins when both flags are set.
                            String proString = log.is_pro_plus ? "2" : (log.is_pro ? "1" : "0");
                            // With a pro date the level becomes, for example, "1|" followed by
                            // that date. Without a date it is just the digit.
                            d.setLanguage(!TextUtils.isEmpty(log.pro_date) ? proString + "|" + log.pro_date : proString);
                            info.setDetails(d);
                        }
                    }
                    return info;
                });
    }

    /**
     * Splits files into playable streams and pro-plus-only qualities. Every file without the
     * proPlus flag becomes a VideoStream on the video. Pro-plus files add no stream and only
     * contribute their quality label to one summary line.
     */
    static <T extends Video> void addStreams(T video, List<FXVid> files) {
        List<String> proQualities = new ArrayList<>();
        for (FXVid f : files) {
            VideoStream s = new VideoStream(f.url);
            s.setQuality(f.quality);
            if (f.proPlus)
                proQualities.add(s.getQualityLabel());
            else
                video.getStreams().add(s);
        }
        // The summary is set only when at least one pro-plus file exists and the video implements
        // ExtraQualityProvider. For example, two pro-plus files give "FILMIX PRO+: " followed by
        // their two labels joined by ", ". For other video types the labels are dropped.
        if (proQualities.size() > 0 && video instanceof ExtraQualityProvider) {
            String pq = "FILMIX PRO+: " + TextUtils.join(", ", proQualities);
            ((ExtraQualityProvider) video).setExtraQualityLine(pq);
        }
    }

    /**
     * Emits one Video per translation. The id is filmId + "#" + translation name, so two
     * translations with the same name share an id.
     */
    public Observable<Video> getFilmVideos(String filmId) {
        // A disabled client or an invalid id gives an empty stream rather than an error, and most
        // methods below follow the same pattern.
        if (!enabled) return Observable.empty();
        if (!FilmixUtils.isValidId(filmId)) return Observable.empty();

        return getApi().filmVideos(filmId)
                .flatMap(new Function<List<FXVidFilmTranslation>, ObservableSource<FXVidFilmTranslation>>() {
                    @Override
                    public ObservableSource<FXVidFilmTranslation> apply(List<FXVidFilmTranslation> filmTranslations) throws Exception {
                        // A null list becomes an empty stream. The onErrorResumeNext that follows
                        // sits after the request and this flattening, so network and parse errors
                        // end the stream quietly, while an exception in the mapping step below
                        // still reaches the subscriber.
                        if (filmTranslations == null) return Observable.empty();
                        return Observable.fromIterable(filmTranslations);
                    }
                })
                .onErrorResumeNext(Observable.empty())
                .map(new Function<FXVidFilmTranslation, Video>() {
                    @Override
                    public Video apply(FXVidFilmTranslation translation) throws Exception {
                        Video v = new FXVideo();
                        // The ad position is set only for positive skip values, so zero or a
                        // negative value leaves the Video default.
                        if (translation.ad_skip > 0)
                            v.setAdPosition(translation.ad_skip);
                        v.setId(filmId + "#" + translation.name);
                        // Translations flagged uk get language id 1 directly. Others get an id
                        // that FilmixUtils detects from the translation name.
                        if (translation.uk)
                            v.setLanguageId(1);
                        else
                            v.setLanguageId(FilmixUtils.detectLanguageId(translation.name));
                        v.setTitle(translation.name);
                        // A translation whose files are all pro-plus is still emitted, but with no
                        // streams.
                        addStreams(v, translation.files);
                        return v;
                    }
                });
    }

    /**
     * Finds the latest episode across all translations of a show: the highest season number, and
     * within it the highest episode number. Request errors, a null list and a result whose season
     * is not above zero all end as an empty Maybe.
     */
    private Maybe<FXMaxEp> fetchMaxEpisode(String filmId) {
        return fetchShowTranslations(filmId)
                .flatMap(new Function<List<FXVidShowTranslation>, MaybeSource<FXMaxEp>>() {
                    @Override
                    public MaybeSource<FXMaxEp> apply(List<FXVidShowTranslation> translations) throws Exception {
                        if (translations != null) {
                            FXMaxEp ep = new FXMaxEp();
                            for (FXVidShowTranslation translation : translations) {
                                for (FXVidShowTranslation.FXVidShowSeason season : translation.seasons) {
                                    // Seasons below the best season found so far are skipped
                                    // whole.
                                    if (season.season >= ep.season) {
                                        for (FXVidShowTranslation.FXVidShowEpisode episode : season.getEpisodes()) {
                                            // An episode raises the count only inside the current
                                            // best season. The first episode met in a higher
                                            // season moves the best to that season with that
                                            // episode's number, even if the number is smaller. For
                                            // example, after season 1 episode 10, a season 2 with
                                            // episodes 1, 2 and 3 gives season 2 episode 1, then
                                            // 2, then 3, so the result is S2E3.
                                            if (episode.episode > ep.getEpisodeNum() && season.season == ep.season)
                                                ep.setEpisodeNum(episode.episode);
                                            else if (season.season > ep.season) {
                                                ep.season = season.season;
                                                ep.setEpisodeNum(episode.episode);
                                            }
                                        }
                                    }
                                }
                            }

                            // Only a season number above zero is emitted. fetchShowTranslations
                            // runs normalizeSeasons first, which renumbers a lone season 0 to 1 so
                            // that such shows can pass.
                            if (ep.season > 0) {
                                return Maybe.just(ep);
                            }
                        }
                        return Maybe.empty();
                    }
                });
    }

    public Maybe<FilmixFilmDetails> getFilmDetails(String filmId) {
        if (!enabled) return Maybe.empty();
        if (!FilmixUtils.isValidId(filmId)) return Maybe.empty();

        // The IP lookup runs first, and the details are requested only after it. single with a
        // fresh IPInfo keeps the chain going when the lookup emits nothing, and the info itself is
        // not used later. An error from the lookup ends the chain with that error.
        return new IPApi().fetchIpInfo(contextRef.get(), true)
                .single(new IPApi.IPInfo())
                .flatMapMaybe(new Function<IPApi.IPInfo, MaybeSource<FXFimDetails>>() {
                    @Override
                    public MaybeSource<FXFimDetails> apply(IPApi.IPInfo info) throws Exception {
                        return getApi().details(filmId);
                    }
                })
                .flatMap(new Function<FXFimDetails, MaybeSource<FXFimDetails>>() {
                    @Override
                    public MaybeSource<FXFimDetails> apply(FXFimDetails details) throws Exception {
                        // For shows whose details have neither a max nor a last episode, the
                        // latest episode is worked out from the video links and stored as
                        // max_episode. If that yields nothing, defaultIfEmpty passes the details
                        // on unchanged. Films, and shows with either field set, skip the extra
                        // request.
                        if (details.max_episode == null && details.last_episode == null && details.isShow())
                            return fetchMaxEpisode(filmId)
                                    .map(new Function<FXMaxEp, FXFimDetails>() {
                                        @Override
                                        public FXFimDetails apply(FXMaxEp maxEpisode) throws Exception {
                                            details.max_episode = maxEpisode;
                                            return details;
                                        }
                                    })
                                    // just in case
                                    .defaultIfEmpty(details);
                        return Maybe.just(details);
                    }
                })
                .flatMap(new Function<FXFimDetails, MaybeSource<FilmixFilmDetails>>() {
                    @Override
                    public MaybeSource<FilmixFilmDetails> apply(FXFimDetails details) throws Exception {
                        // Details that convert to null complete the Maybe empty, because
                        // Maybe.just rejects null.
                        FilmixFilmDetailsA fd = details.toFilmixFilmDetails();
                        if (fd != null) {
                            return Maybe.just(fd);
                        } else
                            return Maybe.empty();
                    }
                });
    }

    /**
     * Asks the API for the caller's IP and country. The whole Response is kept so that the Date
     * header can be read as well.
     */
    public Observable<IPApi.IPInfo> getIpInfo() {
        return getApi().ip()
                .map(new Function<Response<IPApi.IPAddrInfo>, IPApi.IPInfo>() {
                    @Override
                    public IPApi.IPInfo apply(Response<IPApi.IPAddrInfo> info) throws Exception {
                        // Any response that reaches this map turns the static enabled flag back on
                        // for every instance. Because the type is Response, replies with error
                        // statuses arrive here too and also set the flag.
                        enabled = true;
                        IPApi.IPInfo i = new IPApi.IPInfo();
                        IPApi.IPAddrInfo ipInfo = info.body();
                        if (ipInfo != null) {
                            i.ip = ipInfo.ip;
                            i.country_code = ipInfo.country;
                            if (info.headers() != null) {
                                // The date comes from the HTTP Date header, so it reflects the
                                // server's clock and not the device's.
                                i.date = info.headers().getDate("Date");
                            }
                        }

                        return i;
                    }
                })
                .filter(new Predicate<IPApi.IPInfo>() {
                    @Override
                    public boolean test(IPApi.IPInfo ipInfo) throws Exception {
                        // Infos without an IP, including those built from an empty body, are
                        // dropped, so the stream can complete without any item.
                        return ipInfo != null && !TextUtils.isEmpty(ipInfo.ip);
                    }
                });
    }

    /**
     * Emits one Trailer per entry, with id "trailer_<filmId>_<name>". A null entry still yields a
     * Trailer that has only its source id set.
     */
    public Observable<Trailer> getTrailers(String filmId) {
        if (!enabled) return Observable.empty();
        if (!FilmixUtils.isValidId(filmId)) return Observable.empty();

        // Unlike the video and torrent lists, request errors are not caught here and reach the
        // subscriber.
        return getApi().trailers(filmId)
                .flatMap(new Function<List<FXTrailer>, ObservableSource<FXTrailer>>() {
                    @Override
                    public ObservableSource<FXTrailer> apply(List<FXTrailer> trailers) throws Exception {
                        if (trailers != null)
                            return Observable.fromIterable(trailers);
                        return Observable.empty();
                    }
                })
                .map(new Function<FXTrailer, Trailer>() {
                    @Override
                    public Trailer apply(FXTrailer fxTrailer) throws Exception {
                        Trailer t = new Trailer();
                        // Trailers, seasons and schedules use source id 6, while torrents use 36.
                        t.setSourceId(6);
                        if (fxTrailer != null) {
                            t.setId("trailer_" + filmId + "_" + fxTrailer.name);
                            t.setTitle(fxTrailer.name);
                            // Trailer files go through the same split as videos, so pro-plus
                            // trailer files become no streams.
                            addStreams(t, fxTrailer.files);
                        }
                        return t;
                    }
                });
    }

    /**
     * Each torrent gets id "<filmId>_<torrent id>" and title "<film name> / <torrent title>". film
     * must not be null.
     */
    private Observable<TorrentVideo> movieTorrents(Film film, String filmId) {
        if (!enabled) return Observable.empty();
        if (!FilmixUtils.isValidId(filmId)) return Observable.empty();

        // Errors are swallowed right after the request, before flattening and mapping, so only
        // network or parsing failures are hidden.
        return getApi().filmTorrents(filmId)
                .onErrorResumeNext(Observable.empty())
                .flatMap(new Function<List<ApiTorrent>, ObservableSource<ApiTorrent>>() {
                    @Override
                    public ObservableSource<ApiTorrent> apply(List<ApiTorrent> torrents) throws Exception {
                        if (torrents == null) return Observable.empty();
                        return Observable.fromIterable(torrents);
                    }
                })
                .map(new Function<ApiTorrent, TorrentVideo>() {
                    @Override
                    public TorrentVideo apply(ApiTorrent torrent) throws Exception {
                        TorrentVideo t = new TorrentVideo();
                        t.setSourceId(36);
                        t.setSize(torrent.size);
                        t.setTorrentUrl(torrent.dl_link);
                        t.setMagnet(torrent.magnet_link);
                        t.setId(String.format("%s_%s", filmId, torrent.getId()));
                        t.setSubtitle(torrent.quality);
                        t.setTitle(String.format("%s / %s", film.getName(), torrent.title));
                        return t;
                    }
                });
    }

    /**
     * Walks a show's torrents in three levels: each season goes to SeasonTorrentFetcher, each
     * translation to TranslationTorrentFetcher and each episode torrent to EpisodeTorrentMapper.
     * All of them are flattened into one stream of TorrentVideo.
     */
    private Observable<TorrentVideo> seasonTorrents(Film film, String filmId) {
        if (!enabled) return Observable.empty();
        if (!FilmixUtils.isValidId(filmId)) return Observable.empty();

        // The same endpoint as movieTorrents is read here as a list of seasons, and request
        // failures give an empty stream.
        return getApi().showTorrents(filmId)
                .onErrorResumeNext(Observable.empty())
                .flatMap(new Function<List<ApiTorrSeason>, ObservableSource<ApiTorrSeason>>() {
                    @Override
                    public ObservableSource<ApiTorrSeason> apply(List<ApiTorrSeason> torrents) throws Exception {
                        if (torrents == null) return Observable.empty();
                        return Observable.fromIterable(torrents);
                    }
                })
                .flatMap(new SeasonTorrentFetcher(this, filmId, film));
    }

    /**
     * The flag alone chooses how the torrents response is read: per season for shows, or as a flat
     * list for films. Both paths apply the enabled and id checks themselves.
     */
    public Observable<TorrentVideo> getTorrents(Film film, String filmId, boolean isSerial) {
        if (isSerial) {
            return seasonTorrents(film, filmId);
        } else
            return movieTorrents(film, filmId);
    }

    public Observable<ShowSchedule> getSchedule(String filmId) {
        if (!enabled) return Observable.empty();
        if (!FilmixUtils.isValidId(filmId)) return Observable.empty();

        // The response is a map keyed by strings. Only its values are used, in the map's own
        // iteration order.
        return getApi().episodes(filmId)
                .map(new Function<Map<String, ShowSeasonSchedule>, ShowSchedule>() {
                    @Override
                    public ShowSchedule apply(Map<String, ShowSeasonSchedule> schedule) throws Exception {
                        ShowSchedule s = new ShowSchedule();
                        // A null map yields an empty schedule with no show or source id, which the
                        // filter below drops.
                        if (schedule != null) {
                            s.setShowId(filmId);
                            s.setSourceId(6);
                            for (ShowSeasonSchedule ss : schedule.values()) {
                                ShowSchedule.Season season = new ShowSchedule.Season();
                                season.setSeason(ss.season);
                                season.setSourceId(6);
                                for (EpisodeSchedule es : ss.episodes) {
                                    ShowSchedule.Episode e = new ShowSchedule.Episode();
                                    e.setSeason(es.season);
                                    e.setEpisode(es.episode);
                                    e.setSourceId(6);
                                    e.setTitle(es.name);
                                    e.setOrigTitle(es.original_name);
                                    // date_unix is in seconds and Date takes milliseconds, so 90
                                    // becomes 90000. A value of zero or below leaves the date
                                    // unset.
                                    if (es.date_unix > 0)
                                        e.setDate(new Date(es.date_unix * 1000));
                                    season.add(e);
                                }
                                // Seasons with no episodes are not added, so an all-empty response
                                // turns into an empty schedule.
                                if (season.size() > 0)
                                    s.add(season);
                            }
                        }
                        return s;
                    }
                })
                .onErrorResumeNext(Observable.empty())
                .filter(new Predicate<ShowSchedule>() {
                    @Override
                    public boolean test(ShowSchedule schedule) throws Exception {
                        // Errors from both the request and the mapping become an empty stream, and
                        // a schedule with no seasons is dropped. Subscribers therefore get either
                        // one filled schedule or nothing.
                        return schedule != null && schedule.size() > 0;
                    }
                });
    }

    /**
     * Yields one SeasonTranslation for each translation that has the requested season number.
     * SeasonFetcher filters and maps each translation's seasons.
     */
    public Observable<SeasonTranslation> getSeasons(String filmId, int season) {
        if (!enabled) return Observable.empty();
        if (!FilmixUtils.isValidId(filmId)) return Observable.empty();

        // The onErrorResumeNext below sits before SeasonFetcher, so exceptions raised while
        // mapping seasons still reach the subscriber.
        return fetchShowTranslations(filmId)
                .flatMapObservable(new Function<List<FXVidShowTranslation>, ObservableSource<FXVidShowTranslation>>() {
                    @Override
                    public ObservableSource<FXVidShowTranslation> apply(List<FXVidShowTranslation> filmTranslations) throws Exception {
                        if (filmTranslations == null) return Observable.empty();
                        return Observable.fromIterable(filmTranslations);
                    }
                })
                .onErrorResumeNext(Observable.empty())
                .flatMap(new SeasonFetcher(this, season, filmId));
    }

    /**
     * Shared by getSeasons and fetchMaxEpisode. Season numbers are normalized before either of
     * them sees the list, and any request or parse error turns into an empty Maybe.
     */
    private Maybe<List<FXVidShowTranslation>> fetchShowTranslations(String filmId) {
        if (!enabled) return Maybe.empty();
        if (!FilmixUtils.isValidId(filmId)) return Maybe.empty();
        return getApi().showVideos(filmId)
                .map(new Function<List<FXVidShowTranslation>, List<FXVidShowTranslation>>() {
                    // a translation with a single season numbered 0 is treated as season 1
                    List<FXVidShowTranslation> normalizeSeasons(List<FXVidShowTranslation> translations) throws Exception {
                        if (translations != null) {
                            for (FXVidShowTranslation t : translations) {
                                // Only translations with exactly one season are touched. A
                                // translation with seasons 0 and 1 keeps its 0.
                                if (t.seasons.size() == 1 && t.seasons.get(0).season == 0) {
                                    t.seasons.get(0).season = 1;
                                }
                            }
                        }
                        return translations;
                    }

                    @Override
                    public List<FXVidShowTranslation> apply(List<FXVidShowTranslation> translations) throws Exception {
                        // normalizeSeasons changes the season objects in place, so its return
                        // value is not needed.
                        normalizeSeasons(translations);
                        return translations;
                    }
                })
                .onErrorResumeNext(new Function<Throwable, MaybeSource<? extends List<FXVidShowTranslation>>>() {
                    @Override
                    public MaybeSource<? extends List<FXVidShowTranslation>> apply(Throwable throwable) throws Exception {
                        return Maybe.empty();
                    }
                });
    }

    public Observable<FilmsPageable> getViewing(int page) {
        if (!enabled) return Observable.empty();
        // Callers pass 1-based pages and the API receives page - 1, so page 1 is sent as 0. Items
        // that toFilmixFilm turns into null are skipped, and an empty page is filtered out, so the
        // stream then completes without items.
        return getApi().viewing(page - 1)
                .map(new Function<FXFilmsListResp, FilmsPageable>() {
                    @Override
                    public FilmsPageable apply(FXFilmsListResp list) {
                        FilmsPageable data = new FilmsPageable();
                        if (list != null) {
                            data.setHasNextPage(list.has_next_page);
                            FilmixFilm f;
                            for (FXBaseFilm item : list.items) {
                                f = item.toFilmixFilm();
                                if (f != null)
                                    data.add(f);
                            }
                        }
                        return data;
                    }
                }).onErrorResumeNext(Observable.empty()).filter(new Predicate<FilmsPageable>() {
                    @Override
                    public boolean test(FilmsPageable pageable) {
                        return pageable != null && pageable.size() > 0;
                    }
                });
    }

    public Observable<FilmsPageable> getPopular(int page) {
        if (!enabled) return Observable.empty();
        // Same mapping, error handling and filtering as getViewing, for the popular list. Page 1
        // is again sent as 0.
        return getApi().popular(page - 1)
                .map(new Function<FXFilmsListResp, FilmsPageable>() {
                    @Override
                    public FilmsPageable apply(FXFilmsListResp list) {
                        FilmsPageable data = new FilmsPageable();
                        if (list != null) {
                            data.setHasNextPage(list.has_next_page);
                            FilmixFilm f;
                            for (FXBaseFilm item : list.items) {
                                f = item.toFilmixFilm();
                                if (f != null)
                                    data.add(f);
                            }
                        }
                        return data;
                    }
                }).onErrorResumeNext(Observable.empty()).filter(new Predicate<FilmsPageable>() {
                    @Override
                    public boolean test(FilmsPageable pageable) {
                        return pageable != null && pageable.size() > 0;
                    }
                });
    }

    public Observable<ItemsList> getRelated(String filmId) {
        if (!enabled) return Observable.empty();
        if (!FilmixUtils.isValidId(filmId)) return Observable.empty();
        // Unlike the paged lists, errors are not caught here, and an empty ItemsList is still
        // emitted.
        return getApi().relatedFilms(filmId)
                .map(new Function<FXFilmsListResp, ItemsList>() {
                    @Override
                    public ItemsList apply(FXFilmsListResp fxFilmsListResp) throws Exception {
                        ItemsList data = new ItemsList();
                        if (fxFilmsListResp != null && fxFilmsListResp.items != null) {
                            FilmixFilm f;
                            for (FXBaseFilm item : fxFilmsListResp.items) {
                                f = item.toFilmixFilm();
                                if (f != null)
                                    data.add(f);
                            }
                        }
                        return data;
                    }
                });
    }


    public Observable<List<FilmixFilm>> getSuggests(String text) {
        if (!enabled) return Observable.empty();
        if (TextUtils.isEmpty(text)) return Observable.empty();
        // The text is sent unchanged as the suggests query. An empty result or a failed request
        // gives no items.
        return getApi().suggests(text)
                .map(new Function<FXFilmsListResp, List<FilmixFilm>>() {
                    @Override
                    public List<FilmixFilm> apply(FXFilmsListResp list) {
                        List<FilmixFilm> data = new ArrayList<>();
                        if (list != null && list.items != null) {
                            FilmixFilm f;
                            for (FXBaseFilm item : list.items) {
                                f = item.toFilmixFilm();
                                if (f != null)
                                    data.add(f);
                            }
                        }
                        return data;
                    }
                })
                .onErrorResumeNext(Observable.empty())
                .filter(new Predicate<List<FilmixFilm>>() {
                    @Override
                    public boolean test(List<FilmixFilm> pageable) {
                        return pageable != null && pageable.size() > 0;
                    }
                });
    }

    public Observable<PersonsList> searchPersons(String text) {
        if (!enabled) return Observable.empty();
        if (TextUtils.isEmpty(text)) return Observable.empty();
        // Failures give an empty stream, but an empty result is still emitted as an empty
        // PersonsList.
        return getApi().searchPerson(text)
                .map(new Function<List<FXPerson>, PersonsList>() {
                    @Override
                    public PersonsList apply(List<FXPerson> list) throws Exception {
                        PersonsList data = new PersonsList();
                        if (list != null) {
                            data.addAll(list);
                        }
                        return data;
                    }
                })
                .onErrorResumeNext(Observable.empty());
    }

    public Observable<Person> getPerson(String personId) {
        if (!enabled) return Observable.empty();
        if (TextUtils.isEmpty(personId)) return Observable.empty();
        // The id is lowercased both in the request path and on the returned Person, so ids that
        // differ only in letter case lead to the same person.
        return getApi().person(personId.toLowerCase())
                .map(new Function<FXPersonDetails, Person>() {
                    @Override
                    public Person apply(FXPersonDetails details) throws Exception {
                        Person p = new Person();
                        p.setName(details.getName());
                        p.setOriginalName(details.original_name);
                        p.setPhoto(details.getImage());
                        p.setId(personId.toLowerCase());
                        if (details.actor != null) {
                            FilmixFilm f;
                            // Films from acting credits are added first, then directing credits,
                            // all into the one film list on the Person.
                            for (FXBaseFilm item : details.actor) {
                                f = item.toFilmixFilm();
                                if (f != null) p.add(f);
                            }
                            for (FXBaseFilm item : details.director) {
                                f = item.toFilmixFilm();
                                if (f != null) p.add(f);
                            }
                        }
                        return p;
                    }
                })
                .onErrorResumeNext(Observable.empty());
    }

    public Observable<FilmsPageable> getFilteredList(String category, String genre, String country, String year, String kp, String imdb, int hd, String sort, int page) {
        if (!enabled) return Observable.empty();
        if (page < 0) return Observable.empty();
        // As in getFilmDetails, the list request waits for an IP lookup whose result is not used.
        // The default IPInfo lets it go ahead when the lookup emits nothing.
        return new IPApi().fetchIpInfo(contextRef.get(), true)
                .single(new IPApi.IPInfo())
                .flatMapObservable(new Function<IPApi.IPInfo, ObservableSource<FXFilmsListResp>>() {
                    @Override
                    public ObservableSource<FXFilmsListResp> apply(IPApi.IPInfo ipInfo) throws Exception {
                        // hd is sent as its decimal string only when it is positive. Otherwise
                        // null leaves the quality parameter out. The search parameter is always
                        // null here, and page 1 is sent as 0.
                        return getApi().list(null, year, category, genre, country, sort, imdb, kp, hd > 0 ? Integer.toString(hd) : null, page - 1);
                    }
                })
                .map(new Function<FXFilmsListResp, FilmsPageable>() {
                    @Override
                    public FilmsPageable apply(FXFilmsListResp list) {
                        FilmsPageable data = new FilmsPageable();
                        if (list != null && list.items != null) {
                            data.setHasNextPage(list.has_next_page);
                            FilmixFilm f;
                            for (FXBaseFilm item : list.items) {
                                f = item.toFilmixFilm();
                                if (f != null)
                                    data.add(f);
                            }
                        }
                        return data;
                    }
                })
                .onErrorResumeNext(Observable.empty())
                .filter(new Predicate<FilmsPageable>() {
                    @Override
                    public boolean test(FilmsPageable pageable) {
                        return pageable != null && pageable.size() > 0;
                    }
                });
    }

    public Observable<FilmsPageable> getNewsList(String newsId, int page) {
        if (!enabled) return Observable.empty();
        if (TextUtils.isEmpty(newsId) || page < 0) return Observable.empty();
        // News lists reuse the list endpoint: the news id goes into the search parameter, sort is
        // fixed to "news_read" and every other filter is left out.
        return getApi().list(newsId, null, null, null, null, "news_read", null, null, null, page - 1)
                .map(new Function<FXFilmsListResp, FilmsPageable>() {
                    @Override
                    public FilmsPageable apply(FXFilmsListResp list) {
                        FilmsPageable data = new FilmsPageable();
                        if (list != null && list.items != null) {
                            data.setHasNextPage(list.has_next_page);
                            FilmixFilm f;
                            for (FXBaseFilm item : list.items) {
                                f = item.toFilmixFilm();
                                if (f != null)
                                    data.add(f);
                            }
                        }
                        return data;
                    }
                }).onErrorResumeNext(Observable.empty()).filter(new Predicate<FilmsPageable>() {
                    @Override
                    public boolean test(FilmsPageable pageable) {
                        return pageable != null && pageable.size() > 0;
                    }
                });
    }

    /**
     * Static, so it can run without an instance. It stores an empty token and clears both caches.
     * App keys are reset (they stay as they were without the native library), but FXVidLogin's
     * in-memory auth token is not touched here.
     */
    public static void logout(Context context) {
        SInfo appInfo = new SInfo();
        try {
            FXVidLogin.Companion.login(appInfo.fak(context), appInfo.fsn(context));
        } catch (UnsatisfiedLinkError e) {
            Timber.e(e);
        }
        AppConfig.putString(context, "X-FX-Token", "");
        BaseApiClient.clearHttpCache();
        MemoryCache.clear();
    }

    public Observable<FXImages> getImages(String id) {
        // Passes the images request straight through, with no enabled or id check and no error
        // handling.
        return getApi().images(id);
    }

    public Maybe<FXFilmDump> getFilmDump(String filmId) {
        // Collects the details, related films, images and episode schedule into one FXFilmDump. An
        // error or an empty result from the details request ends the Maybe, while failures of the
        // three later requests are replaced by empty defaults.
        return getApi().details(filmId)
                .flatMap(new Function<FXFimDetails, MaybeSource<FXFimDetails>>() {
                    @Override
                    public MaybeSource<FXFimDetails> apply(FXFimDetails info) throws Exception {
                        // For shows the max episode is always recomputed from the video links and
                        // overwrites max_episode. getFilmDetails, in contrast, fills it only when
                        // both episode fields are missing.
                        if (info.isShow()) {
                            return fetchMaxEpisode(filmId)
                                    .map(new Function<FXMaxEp, FXFimDetails>() {
                                        @Override
                                        public FXFimDetails apply(FXMaxEp maxEpisode) throws Exception {
                                            info.max_episode = maxEpisode;
                                            return info;
                                        }
                                    })
                                    // just in case
                                    .defaultIfEmpty(info);
                        } else
                            return Maybe.just(info);
                    }
                })
                .flatMap(new Function<FXFimDetails, MaybeSource<FXFilmDump>>() {
                    @Override
                    public MaybeSource<FXFilmDump> apply(FXFimDetails details) throws Exception {
                        final Api api = getApi();
                        // Each source is reduced to exactly one element: an error becomes empty,
                        // empty becomes a blank default, and singleElement hands that single item
                        // to zip. zip therefore always has three values to combine.
                        return Maybe.zip(
                                api.relatedFilms(filmId)
                                        .onErrorResumeNext(Observable.empty())
                                        .defaultIfEmpty(new FXFilmsListResp())
                                        .singleElement(),
                                api.images(filmId)
                                        .onErrorResumeNext(Observable.empty())
                                        .defaultIfEmpty(new FXImages())
                                        .singleElement(),
                                api.episodes(filmId)
                                        .onErrorResumeNext(Observable.empty())
                                        .defaultIfEmpty(new HashMap<>())
                                        .singleElement(),
                                new Function3<FXFilmsListResp, FXImages, Map<String, ShowSeasonSchedule>, FXFilmDump>() {
                                    @Override
                                    public FXFilmDump apply(FXFilmsListResp filmsListResp, FXImages images, Map<String, ShowSeasonSchedule> showSeasonScheduleMap) throws Exception {
                                        List<FXBaseFilm> items = null;
                                        // Blank defaults are turned back into nulls. A related
                                        // list with no items, images with no entries and an empty
                                        // schedule map all reach FXFilmDump as null.
                                        if (filmsListResp != null && filmsListResp.items != null && filmsListResp.items.size() > 0)
                                            items = filmsListResp.items;

                                        if (images == null || images.getImages().size() <= 0)
                                            images = null;

                                        if (showSeasonScheduleMap == null || showSeasonScheduleMap.size() <= 0)
                                            showSeasonScheduleMap = null;

                                        return new FXFilmDump(details, items, images, showSeasonScheduleMap);
                                    }
                                });
                    }
                });
    }
}
