/*
 * Resolves a film to a source page URL and turns that page into streams. getMovie asks the info
 * API by kp id first and, only if that yields nothing, falls back to the URL stored in a
 * FilmWithRefs. getVideos loads the page through loadVod; when the page holds a single HLS stream,
 * it passes that stream to M3U8Api.getStreams before wrapping the results in one Video. getSeasons
 * loads the same kind of page as a folder tree and builds one SeasonTranslation per translation
 * folder that has the requested season. init may replace the static baseUrl, which is used both to
 * build the page clients and to recognise source URLs.
 */
package dkc.video.services.ashdi;

import android.content.Context;
import android.text.TextUtils;

import app.core.cache.PlayerIds;
import app.settings.AppSettings;

import app.video.network.SafeHttpClient;
import dkc.video.services.ashdi.model.Movie;
import dkc.video.services.embed.EmbedResult;
import dkc.video.services.embed.converters.EmbedConverterFactory;
import dkc.video.services.entities.Episode;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.FilmWithRefs;
import dkc.video.services.entities.SeasonTranslation;
import dkc.video.services.entities.Video;
import dkc.video.services.entities.VideoStream;
import dkc.video.services.m3u8.HLSVideoStream;
import dkc.video.services.m3u8.M3U8Api;
import dkc.video.services.playerjs.PJFolder;
import dkc.video.services.playerjs.PlayerJSUtils;
import dkc.video.services.tortuga.Folders;
import dkc.video.services.tortuga.TortugaApi;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.HttpUrl;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public class AshdiService {

    /**
     * Shared by all instances. It is used only to expand a lone HLS stream in getVideos.
     */
    private static final M3U8Api hlsApi = new M3U8Api(true);
    /**
     * Holds only a scheme and host. init rebuilds it from the configured URL's scheme and host,
     * dropping any port or path.
     */
    private static String baseUrl = "https://ashdi.vip";
    private final AshdiClient client;
    public AshdiService() {
        client = new AshdiClient();
    }
    /**
     * A null context or an absent configured URL keeps the current baseUrl.
     */
    public static void init(Context context) {
        if (context == null)
            return;
        HttpUrl httpUrl = AppSettings.getSourceUrl(context, "ashdi");
        if (httpUrl != null)
            baseUrl = String.format("%s://%s", httpUrl.scheme(), httpUrl.host());
    }

    public static boolean isAshdiUrl(String url) {
        if (TextUtils.isEmpty(url))
            return false;
        // A URL matches if it contains "ashdi" anywhere, query included, or contains the current
        // baseUrl text.
        return url.contains("ashdi") || url.contains(baseUrl);
    }

    /**
     * The refs are read only on subscription. The url is assigned inside the condition, so a
     * missing or empty ref leaves it empty, and the filter then drops the movie. A non-empty ref
     * also sets the "Українською" label and the id from TortugaApi.extractId.
     */
    private Observable<Movie> movieFromRefs(final FilmWithRefs film) {
        return Observable.fromCallable(new Callable<Movie>() {
            @Override
            public Movie call() throws Exception {
                Movie movie = new Movie();
                if (film.getRefs() != null && !TextUtils.isEmpty((movie.url = film.getRefs().ashdi))) {
                    movie.transl = "Українською";
                    movie.id = TortugaApi.extractId(movie.url);
                }
                return movie;
            }
        }).filter(new Predicate<Movie>() {
            @Override
            public boolean test(Movie movie) throws Exception {
                return !TextUtils.isEmpty(movie.url);
            }
        });
    }

    /**
     * Needs a non-empty url with an id that TortugaApi.extractId can find and that HttpUrl can
     * parse; otherwise it returns empty without a request. The absolute url replaces the base URL
     * passed to Retrofit, and EmbedConverterFactory converts the body into an EmbedResult.
     */
    public Observable<EmbedResult> loadVod(final String url) {
        if (TextUtils.isEmpty(url))
            return Observable.empty();
        final String id = TortugaApi.extractId(url);
        if (TextUtils.isEmpty(id))
            return Observable.empty();
        HttpUrl requestUrl = HttpUrl.parse(url);
        if (requestUrl == null)
            return Observable.empty();

        return new SafeHttpClient().buildRetrofit(baseUrl, new EmbedConverterFactory(), 2)
                .create(Api.class).vod(requestUrl)
                .map(new Function<EmbedResult, EmbedResult>() {
                    @Override
                    public EmbedResult apply(EmbedResult embedResult) throws Exception {
                        // The page URL is kept as the note, while the url becomes a key of the
                        // form "63_<id>". For example, id "abc" gives "63_abc".
                        embedResult.setNote(url);
                        embedResult.setUrl(String.format("%d_%s", 63, id));
                        embedResult.setQuality(63);
                        return embedResult;
                    }
                });
    }

    /**
     * The url and id are checked again, so a Movie without them emits nothing.
     */
    public Observable<Video> getVideos(final Movie movie) {
        return Observable.just(movie).flatMap(new Function<Movie, ObservableSource<Video>>() {
            @Override
            public ObservableSource<Video> apply(Movie movie) throws Exception {
                if (TextUtils.isEmpty(movie.url))
                    return Observable.empty();
                final String id = TortugaApi.extractId(movie.url);
                if (TextUtils.isEmpty(id))
                    return Observable.empty();
                return loadVod(movie.url)
                        .flatMap(new Function<EmbedResult, ObservableSource<List<VideoStream>>>() {
                            @Override
                            public ObservableSource<List<VideoStream>> apply(EmbedResult embedResult) throws Exception {
                                // Only a result with exactly one stream, and that stream HLS, goes
                                // to the playlist API. If that call emits nothing, the original
                                // one-stream list is used instead.
                                if (embedResult.getStreams().size() == 1) {
                                    VideoStream stream = embedResult.getStreams().get(0);
                                    if (stream instanceof HLSVideoStream)
                                        return hlsApi.getStreams(stream.getUrl()).defaultIfEmpty(embedResult.getStreams());
                                }
                                return Observable.just(embedResult.getStreams());
                            }
                        })
                        .flatMap(new Function<List<VideoStream>, ObservableSource<Video>>() {
                            @Override
                            public ObservableSource<Video> apply(List<VideoStream> videoStreams) throws Exception {
                                // A null or empty list produces no Video.
                                if (videoStreams != null && videoStreams.size() > 0) {
                                    Video video = new Video();
                                    video.setSourceId(63);
                                    video.setLanguageId(1);
                                    video.setId(String.format("%d_%s", 63, id));
                                    video.setTitle(movie.transl);
                                    for (VideoStream videoStream: videoStreams) {
                                        // Each stream gets the page URL as its Referer header
                                        // before a player id is attached.
                                        videoStream.getHeaders().put("Referer", movie.url);
                                        PlayerIds.attachPlayerId(videoStream);
                                        video.getStreams().add(videoStream);
                                    }
                                    return Observable.just(video);
                                }
                                else
                                    return Observable.empty();
                            }
                        });
            }
        });
    }

    /**
     * Needs a non-empty filmUrl with an id that TortugaApi can extract and that HttpUrl can parse;
     * otherwise it returns empty without a request. The page is read as Folders, where each top
     * folder is a translation and its subfolders are seasons that hold episode folders.
     */
    public Observable<SeasonTranslation> getSeasons(final String filmUrl, final int season) {
        if (TextUtils.isEmpty(filmUrl))
            return Observable.empty();
        final String showId = TortugaApi.extractId(filmUrl);
        if (TextUtils.isEmpty(showId))
            return Observable.empty();

        HttpUrl requestUrl = HttpUrl.parse(filmUrl);
        if (requestUrl == null)
            return Observable.empty();

        return new SafeHttpClient().buildRetrofit(baseUrl, new EmbedConverterFactory(), 2)
                .create(Api.class).embed(requestUrl)
                .flatMap(new Function<Folders, ObservableSource<SeasonTranslation>>() {
                    @Override
                    public ObservableSource<SeasonTranslation> apply(Folders folders) throws Exception {
                        List<SeasonTranslation> translationList = new ArrayList<>();
                        for (PJFolder translationFolder: folders.getItems()) {
                            for (PJFolder folder: translationFolder.folder) {
                                // Season subfolders with a number other than the requested one are
                                // skipped.
                                if (folder.getSeasonNum() != season)
                                    continue;
                                SeasonTranslation stream = new SeasonTranslation();
                                stream.setSeason(season);
                                stream.setShowId(showId);
                                stream.setSourceId(63);
                                stream.setTitle(translationFolder.title);
                                stream.setLanguageId(1);
                                // The id joins 63, the show id and the translation title. For
                                // example, show "abc" and title "T" give "63_abc_T".
                                stream.setId(String.format("%d_%s_%s", 63, showId, translationFolder.title));
                                for (PJFolder episodeFolder : folder.folder) {
                                    int episodeNum = episodeFolder.getEpisodeNum();
                                    // Episode folders without a positive number are skipped.
                                    if (episodeNum > 0) {
                                        Episode episodeObj = new Episode();
                                        episodeObj.setSeason(season);
                                        episodeObj.setEpisode(episodeNum);
                                        episodeObj.setSourceId(63);
                                        episodeObj.setTranslationId(stream.getId());
                                        episodeObj.setId(String.format("%s_%d_%d", stream.getId(), season, episodeNum));
                                        // Streams are parsed from the episode's file field. A null
                                        // result leaves the episode with no streams, but it is
                                        // still added.
                                        List<VideoStream> videoStreams = PlayerJSUtils.parseStreams(episodeFolder.file);
                                        if (videoStreams != null) {
                                            PlayerIds.attachPlayerIds(videoStreams);
                                            episodeObj.getStreams().addAll(videoStreams);
                                        }
                                        // Subtitle names are stored only when at least one is
                                        // parsed.
                                        List<String> subs = PlayerJSUtils.parseNames(episodeFolder.subtitle);
                                        if (subs.size() > 0) {
                                            episodeObj.setSubStreams(subs.toArray(new String[subs.size()]));
                                        }
                                        stream.getEpisodes().add(episodeObj);
                                    }
                                }
                                // A translation whose season folder yielded no numbered episodes
                                // is left out.
                                if (stream.getEpisodes().size() > 0) {
                                    stream.setTotalEpisodes(stream.getEpisodes().size());
                                    translationList.add(stream);
                                }
                            }
                        }
                        return Observable.fromIterable(translationList);
                    }
                });
    }

    /**
     * The refs fallback runs only when the kp lookup emits nothing, which includes a failed
     * lookup, because loadMoviesByKp turns errors into an empty stream. A plain Film has no
     * fallback.
     */
    public Observable<Movie> getMovie(Film film, String kpId) {
        Observable<Movie> resolver = loadMoviesByKp(kpId);
        resolver = resolver.switchIfEmpty(film instanceof FilmWithRefs ? movieFromRefs((FilmWithRefs)film) : Observable.<Movie>empty());
        return resolver;
    }

    /**
     * Movies with an empty url are dropped. Any error ends in an empty stream instead of reaching
     * the caller.
     */
    public Observable<Movie> loadMoviesByKp(String kpId) {
        return client.retrofit().create(Api.class).videosByKpId(kpId)
                .filter(new Predicate<Movie>() {
                    @Override
                    public boolean test(Movie movie) throws Exception {
                        return !TextUtils.isEmpty(movie.url);
                    }
                })
                .onErrorResumeNext(Observable.<Movie>empty());
    }

    /**
     * videosByKpId is resolved against the client's base URL, while embed and vod take absolute
     * URLs.
     */
    public interface Api {
        @GET("search")
        Observable<Movie> videosByKpId(@Query("kinopoisk") String kinopoiskId);

        @GET
        Observable<Folders> embed(@Url HttpUrl embedUrl);

        @GET
        Observable<EmbedResult> vod(@Url HttpUrl vodUrl);
    }

}
