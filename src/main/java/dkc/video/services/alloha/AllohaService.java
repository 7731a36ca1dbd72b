/*
 * Looks up a title on the remote API by kp, imdb or world_art id and turns the result into embed
 * streams whose URLs carry season and episode parameters. findMovie tries the three lookups in
 * that order, moving on only when the previous one emits nothing, and every lookup error becomes
 * an empty stream. getVideos turns each translation of a film into a Video, while
 * getSeasonTranslations groups one season's episodes by translation key. init fills the static
 * token that AllohaAuthInterceptor reads. Every search call is tagged "papi" so that interceptor
 * and AllohaResponseInterceptor act on it.
 */
package dkc.video.services.alloha;

import android.content.Context;
import android.text.TextUtils;

import app.settings.AppSettings;

import com.peldavel.conf.AppConfig;

import dkc.video.services.NumberParser;
import dkc.video.services.alloha.model.AllohaEpisode;
import dkc.video.services.alloha.model.AllohaVid;
import dkc.video.services.alloha.model.Movie;
import dkc.video.services.alloha.model.SearchResponse;
import dkc.video.services.embed.EmbedResult;
import dkc.video.services.entities.EmbedVideoStream;
import dkc.video.services.entities.Episode;
import dkc.video.services.entities.SeasonTranslation;
import dkc.video.services.entities.Video;
import dkc.video.services.entities.VideoStream;
import dkc.video.services.kp.KPUrlUtils;
import dkc.video.services.m3u8.M3U8Api;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Tag;
import retrofit2.http.Url;

public class AllohaService {

    /**
     * init overwrites this from the source settings, passing the current value as the default.
     */
    public static String host = "pope.allohalive.com";
    /**
     * Package-private so AllohaAuthInterceptor can read it. While it is empty, no token parameter
     * is added to requests.
     */
    static String apiToken = "";
    /**
     * init fills this from a config key built with the number 29, and keeps the previous value
     * when the key is missing.
     */
    private static String secretKey = "";
    private static String playerCode = "";
    private final AllohaClient httpClient;

    public AllohaService(Context context) {
        httpClient = new AllohaClient(context);
        new M3U8Api(true);
    }

    /**
     * A null context leaves every static setting unchanged. Calls after construction still take
     * effect, because the interceptor reads apiToken on each request.
     */
    public static void init(Context context) {
        if (context == null)
            return;
        apiToken = AppConfig.getString(context, "srv_tk_aht", "");
        host = AppSettings.getSourceUrlOrDefault(context, "alloha", host);
        playerCode = AppConfig.getString(context, "SRC_PLC_" + Integer.toString(29), playerCode);
        secretKey = AppConfig.getString(context, "SRC_SK_" + Integer.toString(29), secretKey);
    }

    /**
     * Returns null when the iframe does not parse as an HTTP or HTTPS URL. It sets
     * hidden=season,episode,translation, and adds season and episode only when they are positive.
     * For example, season 2 and episode 5 add season=2 and episode=5, while 0 for both leaves them
     * off. Parameters already on the URL with these names are replaced. A quality label is set
     * only when it is non-empty.
     */
    private static EmbedVideoStream buildEmbedStream(String iframe, String quality, int season, int episode) {
        HttpUrl embedUrl = HttpUrl.parse(iframe);
        if (embedUrl == null)
            return null;
        HttpUrl.Builder builder = embedUrl.newBuilder();
        builder.setQueryParameter("hidden", "season,episode,translation");
        if (season > 0)
            builder.setQueryParameter("season", Integer.toString(season));
        if (episode > 0)
            builder.setQueryParameter("episode", Integer.toString(episode));
        embedUrl = builder.build();
        EmbedVideoStream stream = new EmbedVideoStream(embedUrl.toString());
        if (!TextUtils.isEmpty(quality))
            stream.setQualityLabel(quality);
        return stream;
    }

    /**
     * An empty id gives an empty Observable without any request. Request or parse errors also end
     * empty, which lets findMovie's switchIfEmpty fall through to the next lookup.
     */
    private Observable<SearchResponse> searchByImdb(String id) {
        if (TextUtils.isEmpty(id))
            return Observable.empty();
        return httpClient.retrofit().create(Api.class).searchByImdbId(id, "papi")
                .onErrorResumeNext(Observable.empty());
    }

    /**
     * Only ids that pass KPUrlUtils.isValidFilmId lead to a request; others give an empty result
     * at once.
     */
    private Observable<SearchResponse> searchByKp(String id) {
        if (!KPUrlUtils.isValidFilmId(id))
            return Observable.empty();
        return httpClient.retrofit().create(Api.class).searchByKpId(id, "papi")
                .onErrorResumeNext(Observable.empty());
    }

    private Observable<SearchResponse> searchByWorldArt(String id) {
        if (TextUtils.isEmpty(id))
            return Observable.empty();
        return httpClient.retrofit().create(Api.class).searchByWAId(id, "papi")
                .onErrorResumeNext(Observable.empty());
    }

    /**
     * The fallback chain is kp, then imdb, then world_art. A later lookup's result is used only if
     * every earlier one emitted no item, whether because its id was rejected, nothing was found,
     * or it failed.
     */
    private Observable<Movie> findMovie(String kpId, String imdbId, String worldArtId) {
        Observable<SearchResponse> apiResolver = searchByKp(kpId)
                .switchIfEmpty(searchByImdb(imdbId))
                .switchIfEmpty(searchByWorldArt(worldArtId));

        return apiResolver.flatMap(new Function<SearchResponse, ObservableSource<Movie>>() {
            @Override
            public ObservableSource<Movie> apply(SearchResponse searchResponse) throws Exception {
                // A response without data emits nothing, so only a response carrying a movie
                // continues.
                if (searchResponse != null && searchResponse.data != null) {
                    return Observable.just(searchResponse.data);
                } else
                    return Observable.empty();
            }
        }).onErrorResumeNext(Observable.empty()).filter(new Predicate<Movie>() {
            @Override
            public boolean test(Movie movie) throws Exception {
                // Movies without an iframe are dropped, so the methods below can rely on a
                // non-empty iframe.
                return movie != null && !TextUtils.isEmpty(movie.iframe);
            }
        });
    }

    /**
     * Films with a null translation_iframe map produce no Video. Every entry of the map becomes
     * one Video, emitted in the map's iteration order.
     */
    public Observable<Video> getVideos(String kpId, String imdbId, String worldArtId, boolean fullEpisodes) {
        return findMovie(kpId, imdbId, worldArtId).flatMap(new Function<Movie, ObservableSource<Video>>() {
            @Override
            public ObservableSource<Video> apply(final Movie movie) throws Exception {
                if (movie.translation_iframe != null) {
                    return Observable.fromIterable(movie.translation_iframe.values())
                            .flatMap(new Function<Movie.Translation, ObservableSource<Video>>() {
                                @Override
                                public ObservableSource<Video> apply(Movie.Translation translationIframe) throws Exception {
                                    Video video = new Video();
                                    video.setSourceId(29);
                                    video.setTitle(translationIframe.name);
                                    // The id joins the film name and the translation name. For
                                    // example, name "X" and translation "Y" give "X_Y".
                                    video.setId(String.format("%s_%s", movie.name, translationIframe.name));
                                    // Season and episode 0 keep those parameters off the URL. If
                                    // the iframe does not parse, the Video is still emitted, just
                                    // with no streams.
                                    EmbedVideoStream stream = buildEmbedStream(translationIframe.iframe, movie.quality, 0, 0);
                                    if (stream != null)
                                        video.getStreams().add(stream);
                                    // A translation named "субтитры", in any case, is retitled
                                    // "Оригинал" and given language id 3.
                                    if (translationIframe.name.equalsIgnoreCase("субтитры")) {
                                        video.setTitle("Оригинал");
                                        video.setLanguageId(3);
                                    }
                                    return Observable.just(video);
                                }
                            });
                } else
                    return Observable.empty();
            }
        });
    }

    /**
     * Reads the requested season by the decimal string of its number, for example "2". It then
     * groups every episode translation under its translation key, creating a SeasonTranslation the
     * first time a key appears. A missing season or empty episode map yields no items. Results
     * come out in HashMap order, not sorted by key.
     */
    public Observable<SeasonTranslation> getSeasonTranslations(String kpId, String imdbId, String worldArtId, final int season) {
        return findMovie(kpId, imdbId, worldArtId).flatMap(new Function<Movie, ObservableSource<List<SeasonTranslation>>>() {
            @Override
            public ObservableSource<List<SeasonTranslation>> apply(final Movie movie) throws Exception {
                Map<String, SeasonTranslation> translationMap = new HashMap<>();
                if (movie != null && movie.seasons != null && movie.seasons.containsKey(Integer.toString(season))) {
                    Movie.Season seasonFolder = movie.seasons.get(Integer.toString(season));
                    if (seasonFolder != null && seasonFolder.episodes != null) {
                        for (final Movie.Episode episode : seasonFolder.episodes.values()) {
                            // The parsed number is used as is in the episode id. It reaches the
                            // embed URL only when it is positive.
                            final int episodeNumber = NumberParser.parseInt(episode.episode);
                            for (String translationKey : episode.translation.keySet()) {
                                Movie.EpisodeTranslation episodeTranslation = episode.translation.get(translationKey);
                                // The title and id come from the first episode seen with this key.
                                // Later episodes under the same key keep that first title even if
                                // their translation label differs.
                                SeasonTranslation stream = translationMap.get(translationKey);
                                if (stream == null) {
                                    stream = new SeasonTranslation();
                                    stream.setSeason(season);
                                    stream.setSourceId(29);
                                    stream.setTitle(episodeTranslation.translation);
                                    // The translation id is the film name plus the translation
                                    // key. For example, name "X" and key "7" give "X_7".
                                    stream.setId(String.format("%s_%s", movie.name, translationKey));
                                    if (episodeTranslation.translation.equalsIgnoreCase("субтитры")) {
                                        stream.setTitle("Оригинал");
                                        stream.setLanguageId(3);
                                    }
                                    translationMap.put(translationKey, stream);
                                }
                                AllohaEpisode episodeObj = new AllohaEpisode();
                                episodeObj.setSourceId(29);
                                episodeObj.setSeason(season);
                                episodeObj.setEpisode(episodeNumber);
                                episodeObj.setIframe(episodeTranslation.iframe);
                                EmbedVideoStream embedStream = buildEmbedStream(episodeTranslation.iframe, episodeTranslation.quality, season, episodeNumber);
                                if (embedStream != null)
                                    episodeObj.getStreams().add(embedStream);
                                // Each episode records the id of the translation it is grouped
                                // under, so episodes can be matched back to their
                                // SeasonTranslation.
                                episodeObj.setTranslationId(stream.getId());
                                // The episode id appends season and episode to the translation id.
                                // For example, "X_7" with season 1 and episode 3 gives "X_7_1_3".
                                episodeObj.setId(String.format("%s_%d_%d", stream.getId(), season, episodeNumber));
                                stream.getEpisodes().add(episodeObj);
                                // This is updated after every add, so the total always equals the
                                // size of the episode list.
                                stream.setTotalEpisodes(stream.getEpisodes().size());
                            }
                        }
                    }
                }
                // The map values are copied into a list and emitted once. The next flatMap then
                // emits each translation separately; an empty list emits nothing.
                return Observable.just(new ArrayList<>(translationMap.values()));
            }
        }).flatMap(new Function<List<SeasonTranslation>, ObservableSource<SeasonTranslation>>() {
            @Override
            public ObservableSource<SeasonTranslation> apply(List<SeasonTranslation> translations) throws Exception {
                return Observable.fromIterable(translations);
            }
        });
    }

    /**
     * No request is made; the iframe is just wrapped as a single embed stream. An empty iframe
     * emits nothing, while one that does not parse emits an empty list.
     */
    public Observable<List<VideoStream>> parseStreams(String iframe) {
        if (TextUtils.isEmpty(iframe))
            return Observable.empty();
        List<VideoStream> streams = new ArrayList<>();
        EmbedVideoStream embedStream = buildEmbedStream(iframe, null, 0, 0);
        if (embedStream != null)  streams.add(embedStream);
        return Observable.just(streams);
    }

    /**
     * Changes the given episode in place, replacing its streams with the parsed list, and emits
     * that same instance. An empty list emits nothing, so the episode's old streams are kept.
     */
    public Observable<Episode> loadStreams(final AllohaEpisode episode, boolean fullEpisodes) {
        if (episode == null || TextUtils.isEmpty(episode.getIframe()))
            return Observable.empty();
        return parseStreams(episode.getIframe())
                .flatMap(new Function<List<VideoStream>, Observable<Episode>>() {
                    @Override
                    public Observable<Episode> apply(List<VideoStream> videoStreams) throws Exception {
                        if (videoStreams.size() == 0)
                            return Observable.empty();
                        episode.setStreams(videoStreams);
                        return Observable.just(episode);
                    }
                });
    }

    public interface Api {
        @GET("?")
        Observable<AllohaVid> vidByWAId(@Query("world_art") String id, @Tag String authTag);

        @GET("?")
        Observable<AllohaVid> vidByKpId(@Query("kp") String id, @Tag String authTag);

        @GET("?")
        Observable<AllohaVid> vidByImdbId(@Query("imdb") String id, @Tag String authTag);

        @GET("?")
        Observable<SearchResponse> searchByWAId(@Query("world_art") String id, @Tag String authTag);

        @GET("?")
        Observable<SearchResponse> searchByKpId(@Query("kp") String id, @Tag String authTag);

        @GET("?")
        Observable<SearchResponse> searchByImdbId(@Query("imdb") String id, @Tag String authTag);

        @GET("?")
        Observable<AllohaVid> searchFilmVideos(@QueryMap Map<String, String> filmIds, @Tag String authTag);

        @GET
        Observable<EmbedResult> movieIframe(@Url HttpUrl url,
                                            @Header("User-Agent") String userAgent,
                                            @Header("Referer") String referer);
    }

}
