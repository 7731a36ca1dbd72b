/*
 * Finds a title's releases through the search endpoint, rewrites each link onto the current host,
 * and turns them into playable videos or season translations. For films, getVideo loads each
 * release's iframe through loadIframe, decodes it with popeKey, and parses player streams. When
 * that gives nothing, it falls back to a single embed stream. For series, getSeasonTranslation
 * hands each release to SeasonLoader, which calls back into loadIframe, createTranslation,
 * createEpisode and fillEpisodes. The static host and popeKey are shared by all instances, and
 * init may replace them. Failures are swallowed into empty streams rather than errors.
 */
package dkc.video.services.bazon;

import android.content.Context;
import android.text.TextUtils;

import app.settings.AppSettings;
import com.peldavel.conf.AppConfig;
import app.video.network.UserAgent;
import dkc.video.services.VideoUtils;
import dkc.video.services.bazon.codec.BazonCodec;
import dkc.video.services.bazon.model.IframeResponse;
import dkc.video.services.bazon.model.Movie;
import dkc.video.services.bazon.model.SearchResponse;
import dkc.video.services.embed.EmbedResult;
import dkc.video.services.entities.EmbedVideoStream;
import dkc.video.services.entities.Episode;
import dkc.video.services.entities.SeasonTranslation;
import dkc.video.services.entities.Video;
import dkc.video.services.entities.VideoStream;
import dkc.video.services.filmix.FilmixUtils;
import dkc.video.services.playerjs.PlayerJSUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.List;
import java.util.Set;

import okhttp3.HttpUrl;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;
import retrofit2.http.Url;

import timber.log.Timber;

public class BazonService {
    /**
     * Read by getBaseUrl and by the link rewriting in searchMovies. init may replace it, and later
     * calls pick up the new value.
     */
    public static String host = "yo.bazon.site";
    /**
     * Sent as the Referer of every iframe request. It is computed once when the class loads, so
     * its number stays fixed for the life of the process.
     */
    private static String filmUrl =  "https://vid" + Long.toString(System.currentTimeMillis()) + ".co/film/";
    /**
     * Split at "/" in loadIframe. init may override it from app config.
     */
    private static String popeKey = "#/7VMk5v2Za";

    /**
     * Each search and iframe call builds a fresh Retrofit from this factory, so the base URL
     * reflects the host current at call time.
     */
    private final BazonApiFactory apiFactory;

    public BazonService() {
        apiFactory = new BazonApiFactory();
    }

    public interface Api {
        @GET("search")
        Observable<SearchResponse> videosByTitle(@Query("title") String title);

        @GET("search")
        Observable<SearchResponse> videosByKpId(@Query("kp") String kpId);

        /**
         * Takes an absolute URL, so the Retrofit base URL does not apply to this call, and the
         * headers are supplied per request.
         */
        @GET
        Observable<IframeResponse> iframe(@Url HttpUrl url, @Header("User-Agent") String userAgent, @Header("Referer") String referrer);
    }

    public static String getBaseUrl() {
        return "https://" + host + "/";
    }

    /**
     * A null context keeps the defaults. The configured source host is lowercased, and each "mls"
     * in it is replaced with the current time in milliseconds. The current popeKey is passed as
     * the default for the config lookup.
     */
    public static void init(Context context) {
        if (context == null) return;
        host = AppSettings.getSourceUrlOrDefault(context, "bazon", host).toLowerCase().replace("mls", Long.toString(System.currentTimeMillis()));
        popeKey = AppConfig.getString(context, "BZ_POPE", popeKey);
    }

    /**
     * Each search result with a link yields at most one Video. Its iframe is loaded and parsed
     * into streams, and if that fails or finds none, one embed stream for the link is used
     * instead. Results without a link, or left with no streams, emit nothing.
     */
    public Observable<Video> getVideo(final String kpId) {
        return searchMovies(kpId)
                .flatMap(new Function<Movie, ObservableSource<Video>>() {
                    @Override
                    public ObservableSource<Video> apply(final Movie movie) throws Exception {
                        if (!TextUtils.isEmpty(movie.link)) {
                            return loadIframe(movie.link)
                                    .map(new Function<IframeResponse, EmbedResult>() {
                                        @Override
                                        public EmbedResult apply(IframeResponse response) throws Exception {
                                            EmbedResult result = new EmbedResult();
                                            if (!TextUtils.isEmpty(response.getContent())) {
                                                List<VideoStream> streams = PlayerJSUtils.parseStreams(response.getContent());
                                                if (streams != null)
                                                    result.getStreams().addAll(streams);
                                            }
                                            return result;
                                        }
                                    })
                                    .filter(new Predicate<EmbedResult>() {
                                        @Override
                                        public boolean test(EmbedResult result) throws Exception {
                                            return result.getStreams().size() > 0;
                                        }
                                    })
                                    .onErrorResumeNext(Observable.empty())
                                    .switchIfEmpty(buildEmbedStreams(movie))
                                    .flatMap(new Function<EmbedResult, ObservableSource<Video>>() {
                                        @Override
                                        public ObservableSource<Video> apply(EmbedResult result) throws Exception {
                                            if (result != null && result.getStreams().size() > 0) {
                                                Video video = new Video();
                                                video.setSourceId(27);
                                                // The id joins kpId and the translation name, so
                                                // kpId "123" with translation "Dub" gives "123Dub".
                                                // This matches createTranslation's id scheme.
                                                video.setId(kpId + movie.translation);
                                                video.setTitle(movie.translation);
                                                video.setAdPosition(movie.ads);
                                                video.setLanguageId(FilmixUtils.detectLanguageId(movie.translation));
                                                for (VideoStream stream : result.getStreams()) {
                                                    // Streams replay the iframe link as Referer, whether
                                                    // they were parsed or come from the embed fallback.
                                                    stream.getHeaders().put("Referer", movie.link);
                                                    video.getStreams().add(stream);
                                                }
                                                if (video.getStreams().size() > 0)
                                                    return Observable.just(video);

                                            }
                                            return Observable.empty();
                                        }
                                    });
                        }
                        return Observable.empty();
                    }
                })
                .onErrorResumeNext(Observable.empty());
    }

    /**
     * Fallback with a single embed stream for the page link. The label combines quality and
     * max_qual, so "HD" and "1080" give "HD (1080)".
     */
    private ObservableSource<? extends EmbedResult> buildEmbedStreams(Movie movie) {
        EmbedResult result = new EmbedResult();
        VideoStream stream = new EmbedVideoStream(movie.link);
        stream.setQualityLabel(String.format("%s (%s)", movie.quality, movie.max_qual));
        result.getStreams().add(stream);
        return Observable.just(result);
    }

    /**
     * An empty URL returns empty without any request. Otherwise the page is fetched with the
     * default user agent and filmUrl as Referer, and its content is decoded when popeKey splits
     * into two parts. Errors are logged and end the stream empty, so callers see either one
     * response or none.
     */
    final Observable<IframeResponse> loadIframe(final String url) {
        if (!TextUtils.isEmpty(url)) {
            HttpUrl httpUrl = HttpUrl.parse(url);
            return apiFactory.createBazonApi()
                    .create(Api.class)
                    .iframe(httpUrl, UserAgent.DEFAULT.getValue(), filmUrl)
                    .flatMap(new Function<IframeResponse, ObservableSource<IframeResponse>>() {
                        @Override
                        public ObservableSource<IframeResponse> apply(final IframeResponse response) throws Exception {
                            // decode the payload with the configured key and put the token into it
                            String content = response.getContent();
                            // parts[0] is a placeholder in the decoded text and parts[1] is the
                            // decode key. With any other split, the content stays undecoded.
                            String[] parts = popeKey.split("/");
                            if (parts.length == 2) {
                                content = BazonCodec.decodeWithKey(content, parts[1]);
                                // The token is substituted only when both the decoded content and
                                // the token are non-empty. Both "@" and the placeholder are
                                // replaced by it.
                                response.setContent(!TextUtils.isEmpty(content) && !TextUtils.isEmpty(response.getToken())
                                        ? content.replace("@", response.getToken()).replace(parts[0], response.getToken()) : content);
                            }
                            return Observable.just(response);
                        }
                    })
                    .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends IframeResponse>>() {
                        @Override
                        public ObservableSource<? extends IframeResponse> apply(Throwable throwable) throws Exception {
                            Timber.e(throwable);
                            return Observable.empty();
                        }
                    });
        }
        return Observable.empty();
    }

    /**
     * Each search result goes through SeasonLoader, which emits at most one translation for the
     * requested season. Errors end the stream empty.
     */
    public Observable<SeasonTranslation> getSeasonTranslation(final String kpId, final int season) {
        return searchMovies(kpId)
                .flatMap(new SeasonLoader(this, season, kpId))
                .onErrorResumeNext(Observable.empty());
    }

    /**
     * Builds episodes from the search result's episode keys alone, without loading the iframe.
     * movie.episodes must hold the season's key, which SeasonLoader checks before calling. Keys
     * that are not all digits are skipped. Each episode gets one embed stream at the link with the
     * season and episode parameters set, so season 2 episode 5 gives "season=2&episode=5",
     * replacing any existing values.
     */
    final ObservableSource<? extends SeasonTranslation> fillEpisodes(Movie movie, SeasonTranslation translation) {
        Set<String> episodes = movie.episodes.get(Integer.toString(translation.getSeason())).keySet();
        for (String ep : episodes) {
            if (TextUtils.isDigitsOnly(ep)) {
                Episode episode = createEpisode(translation, movie, Integer.parseInt(ep), translation.getSeason());
                HttpUrl.Builder builder = HttpUrl.parse(movie.link).newBuilder();
                builder.setQueryParameter("season", Integer.toString(episode.getSeason()));
                builder.setQueryParameter("episode", Integer.toString(episode.getEpisode()));
                HttpUrl url = builder.build();

                final EmbedVideoStream stream = new EmbedVideoStream(url.toString());

                episode.getStreams().add(stream);
                translation.getEpisodes().add(episode);
            }
        }
        // Counts only the digit keys that were kept, not every key under the season.
        translation.setTotalEpisodes(translation.getEpisodes().size());
        return Observable.just(translation);
    }

    /**
     * The id joins translation id, season and episode with underscores, so "123Dub", season 2,
     * episode 5 gives "123Dub_2_5".
     */
    final Episode createEpisode(SeasonTranslation translation, Movie movie, int ep, int season) {
        Episode episode = new Episode();
        episode.setEpisode(ep);
        episode.setAdPosition(movie.ads);
        episode.setSeason(season);
        episode.setTranslationId(translation.getId());
        episode.setSourceId(27);
        episode.setId(String.format("%s_%d_%d", translation.getId(), season, ep));
        return episode;
    }

    /**
     * Uses the same kpId-plus-translation id as getVideo, so a release's film and series entries
     * share one id.
     */
    final SeasonTranslation createTranslation(Movie movie, String kpId, int season) {
        SeasonTranslation translation = new SeasonTranslation();
        translation.setShowId(kpId);
        translation.setSeason(season);
        translation.setId(kpId + movie.translation);
        translation.setSourceId(27);
        translation.setTitle(movie.translation);
        translation.setLanguageId(FilmixUtils.detectLanguageId(movie.translation));
        return translation;
    }

    /**
     * Queries the search endpoint by id and flattens the results; a null response or result list
     * gives nothing. Each non-empty link is rebuilt against the current host by
     * VideoUtils.buildHttpUrl, and the original link is kept when that returns null. Any error
     * ends the stream empty.
     */
    public Observable<Movie> searchMovies(final String kpId) {
        return apiFactory.createKpApi()
                .create(Api.class)
                .videosByKpId(kpId)
                .flatMap(new Function<SearchResponse, ObservableSource<Movie>>() {
                       @Override
                       public ObservableSource<Movie> apply(SearchResponse response) throws Exception {
                           if (response != null && response.results != null)
                               return Observable.fromIterable(response.results);
                           return Observable.empty();
                       }
                   }
                )
                .map(new Function<Movie, Movie>() {
                    @Override
                    public Movie apply(Movie movie) throws Exception {
                        if (!TextUtils.isEmpty(movie.link)) {
                            HttpUrl url = VideoUtils.buildHttpUrl(movie.link, host);
                            if (url != null)
                                movie.link = url.toString();
                        }
                        return movie;
                    }
                })
                .onErrorResumeNext(Observable.empty());
    }

}
