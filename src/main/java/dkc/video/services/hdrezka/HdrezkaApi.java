/*
 * Wraps a Retrofit interface for the site and exposes Rx streams for catalog pages, search, film
 * details, translations, season episodes, episode streams, trailers, login and mirror checks. Each
 * public call builds a fresh service through HdrezkaServiceFactory, using either the default or
 * the alt service, and most calls turn network errors into an empty stream instead of an error.
 * Page URLs are combined with a static base URL that init replaces from app config, so init should
 * run before the URL-building calls. Details are enriched through VBDbClient, and stream lists are
 * trimmed with StreamSelector before they reach callers.
 */
package dkc.video.services.hdrezka;

import android.content.Context;
import android.text.TextUtils;

import com.peldavel.conf.AppConfig;
import app.settings.AppSettings;
import app.video.network.SafeHttpClient;
import app.video.network.UserAgent;
import dkc.video.services.VideoUtils;
import dkc.video.services.entities.Episode;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.Person;
import dkc.video.services.entities.SeasonTranslation;
import dkc.video.services.entities.SourceInfo;
import dkc.video.services.entities.Video;
import dkc.video.services.entities.VideoStream;
import dkc.video.services.hdrezka.converters.HdrezkaConverterFactory;
import dkc.video.services.playerjs.PlayerJSUtils;
import dkc.video.services.streams.StreamSelector;
import dkc.video.services.vbdb.RefsApplier;
import dkc.video.services.vbdb.VBDbClient;
import dkc.video.services.youtube.YoutubeApi;

import io.reactivex.Observable;
import io.reactivex.Maybe;
import io.reactivex.ObservableSource;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

import org.jsoup.nodes.Element;
import org.jsoup.Jsoup;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Tag;
import retrofit2.http.Url;

import timber.log.Timber;

public class HdrezkaApi {

    /**
     * Set by init from the stored source URL setting, with defaultMirror as the fallback, and
     * shared by every instance.
     */
    public static String siteAlias = "";
    private static String defaultMirror = "";
    /**
     * Passed to VideoUtils.buildHttpUrl by getFilmDetails, getVideo, getSeasonTranslation and
     * searchSuggestions, and used as the prefix in getDramaUrl; only init replaces it.
     */
    private static String baseUrl = "";

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static void init(Context context) {
        // With no context, nothing is read and all three statics keep their current values.
        if (context == null) return;
        String url = AppConfig.getValue(context, "HDREZKA_WS", baseUrl);
        // The configured value replaces baseUrl only when HttpUrl can parse it, so a malformed
        // setting keeps the previous base; toString gives the normalized form, for example a bare
        // host gains a trailing slash.
        HttpUrl uri = HttpUrl.parse(url);
        if (uri != null) baseUrl = uri.toString();
        siteAlias = AppSettings.getSourceUrlOrDefault(context, "", defaultMirror);
        // Runs last, so the shared client is cleared only after the new base URL and alias are
        // stored.
        HdrezkaServiceFactory.clearSharedClient();
    }

    /**
     * Missing credentials return SourceInfo(false, null) without a request. A rejected login
     * returns an info whose name is the server message with its HTML stripped by Jsoup. An
     * accepted login loads the settings profile through the default service. Any error or empty
     * result ends as a plain new SourceInfo.
     */
    public Single<SourceInfo> login(Context context, String login, String password) {
        if (!TextUtils.isEmpty(login) && !TextUtils.isEmpty(password)) {
            return new HdrezkaServiceFactory(context).createAltService().create(Hdrezka.class)
                    .auth(login, password, 0).onErrorResumeNext(Maybe.empty()).flatMap(response -> {
                        if (!response.getSuccess()) {
                            SourceInfo info = new SourceInfo();
                            info.setName(Jsoup.parse(response.getMessage()).text());
                            return Maybe.just(info);
                        } else {
                            return new HdrezkaServiceFactory(context).createDefaultService().create(Hdrezka.class)
                                    .settings().map(profile -> {
                                        SourceInfo info = new SourceInfo();
                                        // A user id of zero or below returns the info with no
                                        // details and with enabled left unset.
                                        if (profile.getUserId() > 0) {
                                            info.setEnabled(true);
                                            SourceInfo.Details details = new SourceInfo.Details();
                                            // The detail fields are reused: url holds the login,
                                            // referer holds the email, and label holds the id as
                                            // text, so id 123 becomes "123".
                                            details.setUrl(profile.getLogin());
                                            details.setReferer(profile.getEmail());
                                            details.setLabel(Integer.toString(profile.getUserId()));
                                            info.setDetails(details);
                                        }
                                        return info;
                                    });
                        }
                    }).onErrorResumeNext(Maybe.empty()).toSingle(new SourceInfo());
        } else {
            return Single.just(new SourceInfo(false, null));
        }
    }

    public Observable<Films> getFilms(Context context, String category, String filter, String year, String genre, int genreId, int page) {
        return loadCategory(context, category, filter, year, genre, genreId, page);
    }

    public Observable<HdrezkaFilmDetails> getFilmDetails(Context context, String url) {
        // Strings shorter than five characters are rejected first, so null or stub URLs give an
        // empty stream and send no request.
        if (url == null || url.length() < 5) return Observable.empty();
        HttpUrl uri = VideoUtils.buildHttpUrl(url, getBaseUrl());

        // The first stage attaches external refs fetched by film id under source 40; if the fetch
        // fails or returns nothing, defaultIfEmpty still emits the unchanged details.
        return loadFilmDetails(context, uri).flatMap(details -> {
            if (details != null) {
                return new VBDbClient(context).fetchRefs(40, details.getId())
                        .map(refs -> {
                            if (refs != null) {
                                RefsApplier.applyRefs(details, refs);
                            }
                            return details;
                        }).onErrorResumeNext(Observable.empty()).defaultIfEmpty(details);
            }
            return Observable.just(details);
        }).flatMap(details -> {
            // The second stage fetches a show status only for serials that have none (null, or
            // last season 0) and that have a KP id. It passes world_art_id when refs exist and
            // keeps the result only if its last season is above 0; otherwise the details pass
            // through unchanged.
            if (details.isSerial() &&
                    (details.getShowStatus() == null || details.getShowStatus().getLastSeason() == 0)
                    && !TextUtils.isEmpty(details.getKPId())) {
                return new VBDbClient(context)
                        .fetchShowStatus(details.getKPId(), details.getRefs() != null ? details.getRefs().world_art_id : null)
                        .map(showStatus -> {
                            if (showStatus != null && showStatus.getLastSeason() > 0) {
                                details.setShowStatus(showStatus);
                            }
                            return details;
                        }).onErrorResumeNext(Observable.empty()).defaultIfEmpty(details);
            } else {
                return Observable.just(details);
            }
        });
    }

    public ObservableSource<Video> getVideo(Context context, String url, Film film) {
        if (url == null || url.length() < 5) return Observable.empty();
        HttpUrl uri = VideoUtils.buildHttpUrl(url, getBaseUrl());
        // Uses the same length guard as getFilmDetails; each loaded Translations is handed to a
        // VideoMapper built from this API, the context, the resolved URL and the film.
        return loadTranslations(context, uri).flatMap(new VideoMapper(this, context, uri, film));
    }

    public Observable<List<HdrezkaFilm>> getNewest(Context context, int page) {
        // The filter comes before the error handler, so an empty slider and a failed request both
        // end as no emission before the items are unwrapped.
        return new HdrezkaServiceFactory(context, false).createDefaultService().create(Hdrezka.class).newest(page)
                .filter(n -> n != null && n.size() > 0)
                .onErrorResumeNext(Observable.empty())
                .map(Newest::getItems);
    }

    public Observable<Person> getPerson(Context context, String personId) {
        // fromCallable creates the factory when the stream is subscribed, not when this method is
        // called.
        return Observable.fromCallable(() -> new HdrezkaServiceFactory(context))
                .flatMap(factory -> factory.createDefaultService().create(Hdrezka.class).person(personId));
    }

    public Observable<Episode> getEpisodeStream(Context context, Episode episode, RZSeasonTranslation translation) {
        return Observable.just(episode).flatMap(current -> {
            // An episode that already carries streams passes through without a request.
            if (current.getStreams().size() > 0) return Observable.just(current);

            // Otherwise asks the alt service for the stream of this season and episode under the
            // translation's show and translator, with the show URL as Referer and the request
            // tagged with "tApi".
            return new HdrezkaServiceFactory(context).createAltService().create(Hdrezka.class)
                    .getStream(translation.getShowId(), translation.getRzTranslatorId(), current.getSeason(),
                            current.getEpisode(), "get_stream", translation.getShowUrl(), "tApi").flatMap(resp -> {
                        if (resp != null && !TextUtils.isEmpty(resp.url)) {
                            // The PlayerJS stream string is parsed and then reduced with
                            // MODE_SET_QUALITY_UQ; subtitles are set whenever present, even if no
                            // streams were found.
                            List<VideoStream> streams = StreamSelector.selectStreams(PlayerJSUtils.parseStreams(resp.url),
                                    StreamSelector.MODE_SET_QUALITY_UQ);
                            String[] subs = resp.getSubs();
                            if (subs != null) current.setSubStreams(subs);
                            if (streams != null && streams.size() > 0)
                                current.getStreams().addAll(streams);
                        }
                        return Observable.just(current);
                    });
        }).filter(item -> item.getStreams().size() > 0);
    }

    public Observable<List<HdrezkaFilm>> searchFilmList(Context context, String query, int page) {
        return searchFilms(context, query, page).map(f -> f == null ? new ArrayList<>() : f.getItems());
    }

    public static boolean hasSearchText(String query) {
        return !TextUtils.isEmpty(query) && !query.contains("");
    }

    private Observable<Films> searchFilms(Context context, String query, int page) {
        return new HdrezkaServiceFactory(context).createDefaultService().create(Hdrezka.class).searchAsync(query, page);
    }

    public Observable<List<RezkaMediaInfo>> quickSearch(Context context, String query) {
        // Unlike searchFilmList, this uses the AJAX quick-search endpoint with no page number, and
        // builds the factory with the same false flag as getNewest.
        return new HdrezkaServiceFactory(context, false).createDefaultService().create(Hdrezka.class)
                .quickSearchAsync(query).map(s -> s == null ? new ArrayList<>() : s.getItems());
    }

    /**
     * Picks exactly one listing endpoint from the category, filter, genre and year.
     */
    private Observable<Films> loadCategory(Context context, String category, String filter, String year, String genre, int genreId, int page) {
        Hdrezka api = new HdrezkaServiceFactory(context).createDefaultService().create(Hdrezka.class);
        // For the country category, genre fills the country path segment, and genreId is sent as
        // the genre query only when it is positive; otherwise that query is null.
        if ("country".equalsIgnoreCase(category)) {
            return api.country(genre, page,
                    genreId > 0 ? Integer.toString(genreId) : null, filter);
        } else {
            // With filter "best", the non-empty parts among genre and year choose one of four
            // variants. For example, category "films", genre "drama" and an empty year call
            // bestGenre, which requests films/best/drama/page/{page}/. Any other filter is sent as
            // a query to categoryGenre or category.
            if ("best".equalsIgnoreCase(filter)) {
                if (!TextUtils.isEmpty(genre)) {
                    if (!TextUtils.isEmpty(year)) {
                        return api.bestGenreYear(category, genre, year, page);
                    } else {
                        return api.bestGenre(category, genre, page);
                    }
                } else {
                    if (!TextUtils.isEmpty(year)) {
                        return api.bestYear(category, year, page);
                    } else {
                        return api.best(category, page);
                    }
                }
            } else {
                if (!TextUtils.isEmpty(genre))
                    return api.categoryGenre(category, genre, page, filter);
                else return api.category(category, page, filter);
            }
        }
    }

    private Observable<List<Episode>> loadSeriesEpisodes(Context context, RezkaTranslation translation, String url, int season) {
        // Both the film id and the translator id are required by the request; without either, the
        // method emits nothing.
        if (TextUtils.isEmpty(translation.getFilmId()) || TextUtils.isEmpty(translation.getTranslatorId())) {
            return Observable.empty();
        }
        // Posts the get_episodes action with the camrip, ads and director flags and the film URL
        // as Referer; errors are logged and end the stream without items.
        return new HdrezkaServiceFactory(context).createAltService().create(Hdrezka.class)
                .getSeries(translation.getFilmId(), translation.getTranslatorId(), translation.getIsCamrip(),
                        translation.getIsAds(),  translation.getIsDirector(),  "get_episodes", url, "tApi")
                .onErrorResumeNext(throwable -> {
                    Timber.e(throwable);
                    return Observable.empty();
                })
                .flatMap(resp -> {
                    List<Episode> episodes = new ArrayList<>();
                    if (resp != null && !TextUtils.isEmpty(resp.episodes)) {
                        // The episode HTML in the response is parsed, and each
                        // li.b-simple_episode__item is read from its data attributes.
                        Element element = Jsoup.parse(resp.episodes);
                        if (element != null) {
                            for (Element episodeTag : element.select("li.b-simple_episode__item")) {
                                String streamUrl = episodeTag.attr("data-cdn_url");
                                String sTag = episodeTag.attr("data-season_id");
                                String eTag = episodeTag.attr("data-episode_id");
                                // An item is kept only when both the season and episode attributes
                                // are non-empty digit strings and the season equals the requested
                                // one; for example, data-season_id "2" is skipped when season is
                                // 1.
                                if (!TextUtils.isEmpty(sTag) && TextUtils.isDigitsOnly(sTag) && Integer.parseInt(sTag) == season &&
                                        !TextUtils.isEmpty(eTag) && TextUtils.isDigitsOnly(eTag)) {
                                    int currEpisode = Integer.parseInt(eTag);
                                    Episode episode = new Episode();
                                    // 40 is the same source id this class uses for refs and for
                                    // season translations.
                                    episode.setSourceId(40);
                                    episode.setEpisode(currEpisode);
                                    episode.setSeason(season);

                                    List<VideoStream> streams = PlayerJSUtils.parseStreams(streamUrl);
                                    if (streams != null && streams.size() > 0)
                                        episode.getStreams().addAll(streams);
                                    // The response subtitles belong to the stream at resp.url, so
                                    // they go only to the episode whose cdn URL matches it,
                                    // ignoring case.
                                    if (!TextUtils.isEmpty(streamUrl) && streamUrl.equalsIgnoreCase(resp.url)) {
                                        String[] subs = resp.getSubs();
                                        if (subs != null) episode.setSubStreams(subs);
                                    }
                                    episodes.add(episode);
                                }
                            }
                        }
                    }
                    // An empty list is still emitted when nothing matched; getSeasonTranslation
                    // then drops it.
                    return Observable.just(episodes);
                });
    }

    private Observable<HdrezkaFilmDetails> loadFilmDetails(Context context, HttpUrl uri) {
        // Requests the page with the default user agent; errors become an empty stream and are not
        // logged.
        return new HdrezkaServiceFactory(context).createDefaultService().create(Hdrezka.class)
                .filmDetails(uri, UserAgent.DEFAULT.getValue())
                .onErrorResumeNext(Observable.empty());
    }

    private Observable<Translations> loadTranslations(Context context, HttpUrl uri) {
        // Sends the same kind of request as loadFilmDetails, but errors are logged before the
        // empty stream.
        return new HdrezkaServiceFactory(context).createDefaultService().create(Hdrezka.class)
                .filmTranslations(uri, UserAgent.DEFAULT.getValue())
                .onErrorResumeNext(throwable -> {
                    Timber.e(throwable);
                    return Observable.empty();
                });
    }

    public ObservableSource<SeasonTranslation> getSeasonTranslation(Context context, String url, int season) {
        if (url == null || url.length() < 5) return Observable.empty();
        HttpUrl uri = VideoUtils.buildHttpUrl(url, getBaseUrl());
        // Each translation goes through a FilmIdInjector built from this API and the original url
        // before the season's episodes are loaded for it.
        return loadTranslations(context, uri).flatMap(new FilmIdInjector(this, url))
                .flatMap(translation ->
                        loadSeriesEpisodes(context, translation, uri.toString(), season)
                                .flatMap(episodes -> {
                                    // A translation with no matching episodes is dropped, so there
                                    // is one emission for each translation that has episodes in
                                    // this season.
                                    if (episodes != null && episodes.size() > 0) {

                                        RZSeasonTranslation seasonTranslation = new RZSeasonTranslation();

                                        seasonTranslation.setShowUrl(url);
                                        seasonTranslation.setSourceId(40);
                                        seasonTranslation.setRzTranslatorId(translation.getTranslatorId());
                                        seasonTranslation.setShowId(translation.getFilmId());
                                        seasonTranslation.setId(translation.getId());
                                        seasonTranslation.setLanguageId(translation.getLangId());
                                        seasonTranslation.setTitle(translation.getTitle());
                                        seasonTranslation.setSeason(season);
                                        for (Episode episode : episodes) {
                                            // Every episode gets ad position 1 when the
                                            // translation has ads and 0 otherwise; its streams are
                                            // replaced by the selected subset only when that
                                            // subset is non-empty.
                                            episode.setAdPosition(translation.hasAds() ? 1 : 0);
                                            List<VideoStream> streams = StreamSelector.selectStreams(episode.getStreams(), StreamSelector.MODE_SET_QUALITY_UQ);
                                            if (streams != null && streams.size() > 0)
                                                episode.setStreams(streams);
                                            // Episodes refer back to the season translation
                                            // through the translation's id, which was copied
                                            // above.
                                            episode.setTranslationId(seasonTranslation.getId());
                                            seasonTranslation.getEpisodes().add(episode);
                                        }
                                        seasonTranslation.setTotalEpisodes(seasonTranslation.getEpisodes().size());
                                        return Observable.just(seasonTranslation);
                                    }

                                    return Observable.empty();
                                })

                );
    }

    public Observable<List<RezkaMediaInfo>> searchSuggestions(Context context, String query) {
        // Converts first-page search results into at most five suggestions.
        return searchFilmList(context, query, 1).map(films -> {
            List<RezkaMediaInfo> suggests = new ArrayList<>();
            if (films != null) {
                for (HdrezkaFilm f : films) {
                    RezkaMediaInfo s = new RezkaMediaInfo();
                    s.setId(f.getId());
                    // Films whose URL cannot be built are skipped and do not count toward the
                    // five.
                    HttpUrl uri = VideoUtils.buildHttpUrl(f.getUrl(), getBaseUrl());
                    if (uri != null) {
                    s.setUrl(uri.toString());

                    s.setReleaseYear(f.getYear());
                    s.setName(f.getName());
                    // The original-name field carries the genre, or the category info when the
                    // genre is empty.
                    if (!TextUtils.isEmpty(f.getGenre())) {
                        s.setOriginalName(f.getGenre());
                    } else if (!TextUtils.isEmpty(f.getCatInfo())) {
                        s.setOriginalName(f.getCatInfo());
                    }
                    s.setPosterUrl(f.getPoster());

                    suggests.add(s);
                    if (suggests.size() == 5) break;
                    }
                }
            }
            return suggests;
        }).filter(r -> r != null && r.size() > 0);
    }

    public Observable<String> getTrailerUrl(Context context, String id, String url) {
        // Uses a factory built with a null URL and two false flags; when no url is given, the
        // drama page URL for the id is sent as the Referer.
        return new HdrezkaServiceFactory(context, null, false, false).createAltService().create(Hdrezka.class)
                .trailer(id, TextUtils.isEmpty(url) ? getDramaUrl(id) : url).flatMap(trailer -> {
                    if (trailer != null) {
                        String embedUrl = trailer.getEmbedUrl();
                        // A trailer code found in the embed URL takes priority and is resolved
                        // through loadTrailerVideo. Failing that, a YouTube id becomes a watch
                        // URL; anything else, and any error, gives no emission.
                        String videoCode = TrailerVideoInfo.getTrailerVideoId(embedUrl);
                        if (!TextUtils.isEmpty(videoCode)) {
                            return loadTrailerVideo(videoCode);
                        } else {
                            String videoId = YoutubeApi.extractVideoId(embedUrl);
                            if (!TextUtils.isEmpty(videoId))
                                return Observable.just("https://www.youtube.com/watch?v=" + videoId);
                        }
                    }
                    return Observable.empty();
                })
                .onErrorResumeNext(Observable.empty());
    }

    public Observable<String> loadTrailerVideo(String videoCode) {
        // Builds a separate Retrofit client on a fixed trailer host with the site's converter
        // factory; a null body maps to an empty string rather than an error.
        return new SafeHttpClient().buildRetrofit("http://hdrezka.trailers.guru/",
                new HdrezkaConverterFactory(), 2)
                .create(Hdrezka.class).trailerVideo(videoCode)
                .map(s -> s == null ? "" : s.toString());

    }

    public interface Hdrezka {

        @GET("{category}/best/page/{page}/")
        Observable<Films> best(@Path("category") String category, @Path("page") int page);

        @GET("{category}/best/{genre}/page/{page}/")
        Observable<Films> bestGenre(@Path("category") String category, @Path("genre") String genre,
                             @Path("page") int page);

        @GET("{category}/best/{genre}/{year}/page/{page}/")
        Observable<Films> bestGenreYear(@Path("category") String category, @Path("genre") String genre,
                                 @Path("year") String year, @Path("page") int page);

        @GET("{category}/best/{year}/page/{page}/")
        Observable<Films> bestYear(@Path("category") String category, @Path("year") String year, @Path("page") int page);

        @GET("country/{country}/page/{page}/")
        Observable<Films> country(@Path("country") String country, @Path("page") int page,
                           @Query("genre") String genre, @Query("filter") String filter);

        @GET("{category}/page/{page}/")
        Observable<Films> category(@Path("category") String category, @Path("page") int page, @Query("filter") String filter);

        @GET
        Observable<HdrezkaFilmDetails> filmDetails(@Url HttpUrl url, @Header("User-Agent") String userAgent);

        @GET("{category}/{genre}/page/{page}/")
        Observable<Films> categoryGenre(@Path("category") String category, @Path("genre") String genre,
                                 @Path("page") int page, @Query("filter") String filter);

        @FormUrlEncoded
        @Headers("X-Requested-With:XMLHttpRequest")
        @POST("engine/ajax/search.php")
        List<RezkaMediaInfo> quickSearch(@Field("q") String query);

        /**
         * getSeries and getStream post to the same endpoint and differ in their action value and
         * fields: the ad and quality flags here, season and episode there.
         */
        @FormUrlEncoded
        @POST("ajax/get_cdn_series/")
        Observable<RZTranslationResp> getSeries(@Field("id") String filmId, @Field("translator_id") String translatorId,
                                         @Field("is_camrip") String isCamrip, @Field("is_ads") String isAds,
                                         @Field("is_director") String isDirector,
                                         @Field("action") String action,
                                         @Header("Referer") String referer, @Tag String tApi);

        @FormUrlEncoded
        @POST("ajax/get_cdn_series/")
        Observable<RZTranslationResp> getStream(@Field("id") String filmId, @Field("translator_id") String translatorId,
                                         @Field("season") int season, @Field("episode") int episode,
                                         @Field("action") String action,
                                         @Header("Referer") String referer, @Tag String tApi);

        @GET
        Observable<Translations> filmTranslations(@Url HttpUrl url, @Header("User-Agent") String userAgent);

        @FormUrlEncoded
        @Headers("X-Requested-With:XMLHttpRequest")
        @POST("engine/ajax/get_newest_slider_content.php")
        Observable<Newest> newest(@Field("id") int id);

        @GET("search/?do=search&subaction=search")
        Observable<Films> searchAsync(@Query("q") String query, @Query("page") int page);

        @FormUrlEncoded
        @Headers("X-Requested-With:XMLHttpRequest")
        @POST("engine/ajax/search.php")
        Observable<Suggests> quickSearchAsync(@Field("q") String query);

        @GET("person/{id}/")
        Observable<Person> person(@Path("id") String personId);

        @GET("films/action/{id}-flash.html")
        Observable<HdrezkaFilmDetails> filmDetailsById(@Path("id") String filmId);

        /**
         * encoded = true keeps characters such as slashes in the code as they are instead of
         * escaping them.
         */
        @GET("{code}/?auto=play")
        Observable<VideoStream2> trailerVideo(@Path(value = "code", encoded = true) String videoCode);

        @FormUrlEncoded
        @Headers("X-Requested-With:XMLHttpRequest")
        @POST("engine/ajax/gettrailervideo.php")
        Observable<TrailerVideoInfo> trailer(@Field("id") String filmId, @Header("Referer") String referer);

        @GET("support.html")
        Observable<Response<String>> healthCheck();

        @FormUrlEncoded
        @POST("ajax/login/")
        @Headers("X-Requested-With:XMLHttpRequest")
        Maybe<AuthResponse> auth(@Field("login_name") String login, @Field("login_password") String password,
                                            @Field("login_not_save") int notSave);

        @GET("settings")
        Maybe<Profile> settings();
    }

    public static String getDramaUrl(String id) {
        // Appends films/drama/{id}-.html directly to baseUrl, so the base must end with a slash;
        // for id 123 the added path is films/drama/123-.html.
        return String.format("%sfilms/drama/%s-.html", baseUrl, id);
    }

    // Checks a mirror by requesting its support page and looking for the site's slogan
    public static Observable<HttpUrl> checkMirror(Context context, HttpUrl url, boolean checkValidCert) {
        // The check runs only for a non-null URL that is either not https or has certificate
        // validation turned off; an https URL with checkValidCert true gives an empty stream and
        // sends no request.
        return url != null && (!"https".equalsIgnoreCase(url.scheme()) || !checkValidCert) ?
                new HdrezkaServiceFactory(context, url.toString(), checkValidCert, false)
                .createService(false)
                .create(Hdrezka.class)
                .healthCheck()
                .onErrorResumeNext(Observable.empty())
                .flatMap(r -> {
                    if (!TextUtils.isEmpty(r.body()) &&
                            r.body().contains("самый лучший онлайн кинотеатр")) {
                        // The emitted URL is rebuilt from the scheme and host of the request that
                        // produced the response, so after a redirect it names the final host, with
                        // a root path and no port.
                        HttpUrl u = HttpUrl.parse(String.format("%s://%s/", r.raw().request().url().scheme(), r.raw().request().url().host()));
                        return u != null ? Observable.just(u) : Observable.empty();
                    }
                    return Observable.empty();
                }) :
                Observable.empty();
    }

}
