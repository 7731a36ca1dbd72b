package dkc.video.services.hdrezka;

import android.content.Context;
import android.text.TextUtils;

import com.peldavel.conf.AppConfig;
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

import io.reactivex.k_2;
import io.reactivex.n_2;
import io.reactivex.r;

import java.util.ArrayList;
import java.util.List;

import okhttp3.t;

import org.jsoup.nodes.Element;
import org.jsoup.nodes.j_2;

import retrofit2.p;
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

public class HdrezkaApi {

    public static String siteAlias = "";
    private static String defaultMirror = "";
    private static String baseUrl = "";

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static void init(Context context) {
        if (context == null) return;
        String url = AppConfig.getValue(context, "", baseUrl);
        t uri = t.r(url);
        if (uri != null) baseUrl = uri.toString();
        siteAlias = j.a.a.a.g(context, "", defaultMirror);
        HdrezkaServiceFactory.clearSharedClient();
    }

    public r<SourceInfo> login(Context context, String login, String password) {
        if (!TextUtils.isEmpty(login) && !TextUtils.isEmpty(password)) {
            return new HdrezkaServiceFactory(context).createAltService().b(Hdrezka.class)
                    .auth(login, password, 0).p(io.reactivex.g_2.f()).h(response -> {
                        if (!response.getSuccess()) {
                            SourceInfo info = new SourceInfo();
                            info.setName(j.a.c.e.d(response.getMessage()));
                            return io.reactivex.g_2.m(info);
                        } else {
                            return new HdrezkaServiceFactory(context).createDefaultService().b(Hdrezka.class)
                                    .settings().n(profile -> {
                                        SourceInfo info = new SourceInfo();
                                        if (profile.getUserId() > 0) {
                                            info.setEnabled(true);
                                            SourceInfo.Details details = new SourceInfo.Details();
                                            details.setUrl(profile.getLogin());
                                            details.setReferer(profile.getEmail());
                                            details.setLabel(Integer.toString(profile.getUserId()));
                                            info.setDetails(details);
                                        }
                                        return info;
                                    });
                        }
                    }).p(io.reactivex.g_2.f()).G(new SourceInfo());
        } else {
            return r.q(new SourceInfo(false, null));
        }
    }

    public k_2<Films> getFilms(Context context, String category, String filter, String year, String genre, int genreId, int page) {
        return loadCategory(context, category, filter, year, genre, genreId, page);
    }

    public k_2<HdrezkaFilmDetails> getFilmDetails(Context context, String url) {
        if (url == null || url.length() < 5) return k_2.E();
        t uri = VideoUtils.buildHttpUrl(url, getBaseUrl());

        return loadFilmDetails(context, uri).L(details -> {
            if (details != null) {
                return new VBDbClient(context).fetchRefs(40, details.getId())
                        .V(refs -> {
                            if (refs != null) {
                                RefsApplier.applyRefs(details, refs);
                            }
                            return details;
                        }).b0(k_2.E()).x(details);
            }
            return k_2.T(details);
        }).L(details -> {
            if (details.isSerial() &&
                    (details.getShowStatus() == null || details.getShowStatus().getLastSeason() == 0)
                    && !TextUtils.isEmpty(details.getKPId())) {
                return new VBDbClient(context)
                        .fetchShowStatus(details.getKPId(), details.getRefs() != null ? details.getRefs().world_art_id : null)
                        .V(showStatus -> {
                            if (showStatus != null && showStatus.getLastSeason() > 0) {
                                details.setShowStatus(showStatus);
                            }
                            return details;
                        }).b0(k_2.E()).x(details);
            } else {
                return k_2.T(details);
            }
        });
    }

    public n_2<Video> getVideo(Context context, String url, Film film) {
        if (url == null || url.length() < 5) return k_2.E();
        t uri = VideoUtils.buildHttpUrl(url, getBaseUrl());
        return loadTranslations(context, uri).L(new VideoMapper(this, context, uri, film));
    }

    public k_2<List<HdrezkaFilm>> getNewest(Context context, int page) {
        return new HdrezkaServiceFactory(context, false).createDefaultService().b(Hdrezka.class).newest(page)
                .H(n -> n != null && n.size() > 0)
                .b0(k_2.E())
                .V(Newest::getItems);
    }

    public k_2<Person> getPerson(Context context, String personId) {
        return k_2.Q(() -> new HdrezkaServiceFactory(context))
                .L(factory -> factory.createDefaultService().b(Hdrezka.class).person(personId));
    }

    public k_2<Episode> getEpisodeStream(Context context, Episode episode, RZSeasonTranslation translation) {
        return k_2.T(episode).L(current -> {
            if (current.getStreams().size() > 0) return k_2.T(current);

            return new HdrezkaServiceFactory(context).createAltService().b(Hdrezka.class)
                    .getStream(translation.getShowId(), translation.getRzTranslatorId(), current.getSeason(),
                            current.getEpisode(), "get_stream", translation.getShowUrl(), "tApi").L(resp -> {
                        if (resp != null && !TextUtils.isEmpty(resp.url)) {
                            List<VideoStream> streams = StreamSelector.selectStreams(PlayerJSUtils.parseStreams(resp.url),
                                    StreamSelector.MODE_SET_QUALITY_UQ);
                            String[] subs = resp.getSubs();
                            if (subs != null) current.setSubStreams(subs);
                            if (streams != null && streams.size() > 0)
                                current.getStreams().addAll(streams);
                        }
                        return k_2.T(current);
                    });
        }).H(item -> item.getStreams().size() > 0);
    }

    public k_2<List<HdrezkaFilm>> searchFilmList(Context context, String query, int page) {
        return searchFilms(context, query, page).V(f -> f == null ? new ArrayList<>() : f.getItems());
    }

    public static boolean hasSearchText(String query) {
        return !TextUtils.isEmpty(query) && !query.contains("");
    }

    private k_2<Films> searchFilms(Context context, String query, int page) {
        return new HdrezkaServiceFactory(context).createDefaultService().b(Hdrezka.class).searchAsync(query, page);
    }

    public k_2<List<RezkaMediaInfo>> quickSearch2(Context context, String query) {
        return new HdrezkaServiceFactory(context, false).createDefaultService().b(Hdrezka.class)
                .quickSearchAsync(query).V(s -> s == null ? new ArrayList<>() : s.getItems());
    }

    private k_2<Films> loadCategory(Context context, String category, String filter, String year, String genre, int genreId, int page) {
        Hdrezka api = new HdrezkaServiceFactory(context).createDefaultService().b(Hdrezka.class);
        if ("country".equalsIgnoreCase(category)) {
            return api.country(genre, page,
                    genreId > 0 ? Integer.toString(genreId) : null, filter);
        } else {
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

    private k_2<List<Episode>> loadSeriesEpisodes(Context context, RezkaTranslation translation, String url, int season) {
        if (TextUtils.isEmpty(translation.getFilmId()) || TextUtils.isEmpty(translation.getTranslatorId())) {
            return k_2.E();
        }
        return new HdrezkaServiceFactory(context).createAltService().b(Hdrezka.class)
                .getSeries(translation.getFilmId(), translation.getTranslatorId(), translation.getIsCamrip(),
                        translation.getIsAds(),  translation.getIsDirector(),  "get_episodes", url, "tApi")
                .c0(throwable -> {
                    n.a.a.e(throwable);
                    return k_2.E();
                })
                .L(resp -> {
                    List<Episode> episodes = new ArrayList<>();
                    if (resp != null && !TextUtils.isEmpty(resp.episodes)) {
                        Element element = org.jsoup.a.a(resp.episodes);
                        if (element != null) {
                            for (j_2 episodeTag : element.N0("li.b-simple_episode__item")) {
                                String streamUrl = episodeTag.f("data-cdn_url");
                                String sTag = episodeTag.f("data-season_id");
                                String eTag = episodeTag.f("data-episode_id");
                                if (!TextUtils.isEmpty(sTag) && TextUtils.isDigitsOnly(sTag) && Integer.parseInt(sTag) == season &&
                                        !TextUtils.isEmpty(eTag) && TextUtils.isDigitsOnly(eTag)) {
                                    int currEpisode = Integer.parseInt(eTag);
                                    Episode episode = new Episode();
                                    episode.setSourceId(40);
                                    episode.setEpisode(currEpisode);
                                    episode.setSeason(season);

                                    List<VideoStream> streams = PlayerJSUtils.parseStreams(streamUrl);
                                    if (streams != null && streams.size() > 0)
                                        episode.getStreams().addAll(streams);
                                    if (!TextUtils.isEmpty(streamUrl) && streamUrl.equalsIgnoreCase(resp.url)) {
                                        String[] subs = resp.getSubs();
                                        if (subs != null) episode.setSubStreams(subs);
                                    }
                                    episodes.add(episode);
                                }
                            }
                        }
                    }
                    return k_2.T(episodes);
                });
    }

    private k_2<HdrezkaFilmDetails> loadFilmDetails(Context context, t uri) {
        return new HdrezkaServiceFactory(context).createDefaultService().b(Hdrezka.class)
                .filmDetails(uri, UserAgent.DEFAULT.getValue())
                .c0(throwable -> k_2.E());
    }

    private k_2<Translations> loadTranslations(Context context, t uri) {
        return new HdrezkaServiceFactory(context).createDefaultService().b(Hdrezka.class)
                .filmTranslations(uri, UserAgent.DEFAULT.getValue())
                .c0(throwable -> {
                    n.a.a.e(throwable);
                    return k_2.E();
                });
    }

    public n_2<SeasonTranslation> getSeasonTranslation(Context context, String url, int season) {
        if (url == null || url.length() < 5) return k_2.E();
        t uri = VideoUtils.buildHttpUrl(url, getBaseUrl());
        return loadTranslations(context, uri).L(new FilmIdInjector(this, url))
                .L(translation ->
                        loadSeriesEpisodes(context, translation, uri.toString(), season)
                                .L(episodes -> {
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
                                            episode.setAdPosition(translation.hasAds() ? 1 : 0);
                                            List<VideoStream> streams = StreamSelector.selectStreams(episode.getStreams(), StreamSelector.MODE_SET_QUALITY_UQ);
                                            if (streams != null && streams.size() > 0)
                                                episode.setStreams(streams);
                                            episode.setTranslationId(seasonTranslation.getId());
                                            seasonTranslation.getEpisodes().add(episode);
                                        }
                                        seasonTranslation.setTotalEpisodes(seasonTranslation.getEpisodes().size());
                                        return k_2.T(seasonTranslation);
                                    }

                                    return k_2.E();
                                })

                );
    }

    public k_2<List<RezkaMediaInfo>> searchSuggestions(Context context, String query) {
        return searchFilmList(context, query, 1).V(films -> {
            ArrayList<RezkaMediaInfo> suggests = new ArrayList<>();
            if (films != null) {
                for (HdrezkaFilm f : films) {
                    RezkaMediaInfo s = new RezkaMediaInfo();
                    s.setName(f.getId());
                    t uri = VideoUtils.buildHttpUrl(f.getUrl(), getBaseUrl());
                    if (uri != null) {
                    s.setNameEn(uri.toString());

                    s.setReleaseYear(f.getYear());
                    s.setUrl(f.getName());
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
        }).H(r -> r != null && r.size() > 0);
    }

    public k_2<String> getTrailerUrl(Context context, String id, String url) {
        return new HdrezkaServiceFactory(context, null, false, false).createAltService().b(Hdrezka.class)
                .trailer(id, TextUtils.isEmpty(url) ? getDramaUrl(id) : url).L(trailer -> {
                    if (trailer != null) {
                        String embedUrl = trailer.getEmbedUrl();
                        String videoCode = TrailerVideoInfo.getTrailerVideoId(embedUrl);
                        if (!TextUtils.isEmpty(videoCode)) {
                            return loadTrailerVideo(videoCode);
                        } else {
                            String videoId = YoutubeApi.extractVideoId(embedUrl);
                            if (!TextUtils.isEmpty(videoId))
                                return k_2.T("https://www.youtube.com/watch?v=" + videoId);
                        }
                    }
                    return k_2.E();
                })
                .b0(k_2.E());
    }

    public k_2<String> loadTrailerVideo(String videoCode) {
        return new SafeHttpClient().buildRetrofit("http://hdrezka.trailers.guru/",
                new HdrezkaConverterFactory(), 2)
                .b(Hdrezka.class).trailerVideo(videoCode)
                .V(s -> s == null ? "" : s.toString());

    }

    public interface Hdrezka {

        @GET("{category}/best/page/{page}/")
        k_2<Films> best(@Path("category") String category, @Path("page") int page);

        @GET("{category}/best/{genre}/page/{page}/")
        k_2<Films> bestGenre(@Path("category") String category, @Path("genre") String genre,
                             @Path("page") int page);

        @GET("{category}/best/{genre}/{year}/page/{page}/")
        k_2<Films> bestGenreYear(@Path("category") String category, @Path("genre") String genre,
                                 @Path("year") String year, @Path("page") int page);

        @GET("{category}/best/{year}/page/{page}/")
        k_2<Films> bestYear(@Path("category") String category, @Path("year") String year, @Path("page") int page);

        @GET("country/{country}/page/{page}/")
        k_2<Films> country(@Path("country") String country, @Path("page") int page,
                           @Query("genre") String genre, @Query("filter") String year);

        @GET("{category}/page/{page}/")
        k_2<Films> category(@Path("category") String category, @Path("page") int page, @Query("filter") String year);

        @GET
        k_2<HdrezkaFilmDetails> filmDetails(@Url t url, @Header("User-Agent") String userAgent);

        @GET("{category}/{genre}/page/{page}/")
        k_2<Films> categoryGenre(@Path("category") String category, @Path("genre") String genre,
                                 @Path("page") int page, @Query("filter") String year);

        @FormUrlEncoded
        @Headers("X-Requested-With:XMLHttpRequest")
        @POST("engine/ajax/search.php")
        List<RezkaMediaInfo> quickSearch(@Field("q") String query);

        @FormUrlEncoded
        @POST("ajax/get_cdn_series/")
        k_2<RZTranslationResp> getSeries(@Field("id") String filmId, @Field("translator_id") String translatorId,
                                         @Field("is_camrip") String isCamrip, @Field("is_ads") String isAds,
                                         @Field("is_director") String isDirector,
                                         @Field("action") String action,
                                         @Header("Referer") String referer, @Tag String tApi);

        @FormUrlEncoded
        @POST("ajax/get_cdn_series/")
        k_2<RZTranslationResp> getStream(@Field("id") String filmId, @Field("translator_id") String translatorId,
                                         @Field("season") int season, @Field("episode") int episode,
                                         @Field("action") String action,
                                         @Header("Referer") String referer, @Tag String tApi);

        @GET
        k_2<Translations> filmTranslations(@Url t url, @Header("User-Agent") String userAgent);

        @FormUrlEncoded
        @Headers("X-Requested-With:XMLHttpRequest")
        @POST("engine/ajax/get_newest_slider_content.php")
        k_2<Newest> newest(@Field("id") int id);

        @GET("search/?do=search&subaction=search")
        k_2<Films> searchAsync(@Query("q") String query, @Query("page") int page);

        @FormUrlEncoded
        @Headers("X-Requested-With:XMLHttpRequest")
        @POST("engine/ajax/search.php")
        k_2<Suggests> quickSearchAsync(@Field("q") String query);

        @GET("person/{id}/")
        k_2<Person> person(@Path("id") String personId);

        @GET("films/action/{id}-flash.html")
        k_2<HdrezkaFilmDetails> filmDetailsById(@Path("id") String filmId);

        @GET("{code}/?auto=play")
        k_2<VideoStream2> trailerVideo(@Path(value = "code", encoded = true) String videoCode);

        @FormUrlEncoded
        @Headers("X-Requested-With:XMLHttpRequest")
        @POST("engine/ajax/gettrailervideo.php")
        k_2<TrailerVideoInfo> trailer(@Field("id") String filmId, @Header("Referer") String referer);

        @GET("support.html")
        k_2<p<String>> healthCheck();

        @FormUrlEncoded
        @POST("ajax/login/")
        @Headers("X-Requested-With:XMLHttpRequest")
        io.reactivex.g_2<AuthResponse> auth(@Field("login_name") String login, @Field("login_password") String password,
                                            @Field("login_not_save") int notSave);

        @GET("settings")
        io.reactivex.g_2<Profile> settings();
    }

    public static String getDramaUrl(String id) {
        return String.format("%sfilms/drama/%s-.html", baseUrl, id);
    }

    // Checks a mirror by requesting its support page and looking for the site's slogan
    public static k_2<t> checkMirror(Context context, t url, boolean checkValidCert) {
        return (url != null && !"https".equalsIgnoreCase(url.I())) || !checkValidCert ?
                new HdrezkaServiceFactory(context, url.toString(), checkValidCert, false)
                .createService(false)
                .b(Hdrezka.class)
                .healthCheck()
                .b0(k_2.E())
                .L(r -> {
                    if (!TextUtils.isEmpty(r.a()) &&
                            r.a().contains("самый лучший онлайн кинотеатр")) {
                        t u = t.r(String.format("", r.g().D0().j().I(), r.g().D0().j().m()));
                        return u != null ? k_2.T(u) : k_2.E();
                    }
                    return k_2.E();
                }) :
                k_2.E();
    }

}
