/*
 * Finds a title on a remote search API by kp id, falling back to IMDb id, and turns the returned
 * Movie into either a playable Video or per-season SeasonTranslation objects. Search calls go
 * through LookbaseClient, whose interceptor reads the static token filled by initToken, so
 * initToken must run before search for the token to be sent. getVideo fetches the movie's link
 * through loadVodStreams and, when exactly one HLS stream comes back, expands it into variants
 * with the shared M3U8Api. getSeasons fetches the same link as a PlayerJS folder tree and flattens
 * its translation, season and episode folders.
 */
package dkc.video.services.lookbase;

import android.content.Context;
import android.text.TextUtils;

import app.video.network.SafeHttpClient;
import dkc.video.services.embed.EmbedResult;
import dkc.video.services.embed.converters.EmbedConverterFactory;
import dkc.video.services.entities.Episode;
import dkc.video.services.entities.SeasonTranslation;
import dkc.video.services.entities.Video;
import dkc.video.services.entities.VideoStream;
import dkc.video.services.kp.KPUrlUtils;
import dkc.video.services.lookbase.model.Movie;
import dkc.video.services.lookbase.model.SearchResponse;
import dkc.video.services.m3u8.HLSVideoStream;
import dkc.video.services.m3u8.M3U8Api;
import dkc.video.services.playerjs.PJFolder;
import dkc.video.services.playerjs.PlayerJSUtils;
import dkc.video.services.tortuga.Folders;

import com.peldavel.conf.AppConfig;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Tag;
import retrofit2.http.Url;

public class LookbaseService {
    static String baseUrl = "https://lookbase.tv/api/";
    /**
     * Static, so every instance and every interceptor shares it. It stays empty until initToken
     * runs, and while it is empty no token parameter is sent.
     */
    static String token = "";
    private final LookbaseClient apiClient;
    /**
     * One instance shared by all LookbaseService objects; getVideo uses it to expand an HLS master
     * playlist into its variants.
     */
    private static final M3U8Api m3u8Api = new M3U8Api(true);

    public LookbaseService() {
        apiClient = new LookbaseClient();
    }

    /**
     * Emits at most one Movie. The result is empty when imdbId is empty, when the response or its
     * data is null, or when the movie has no link, since getVideo and getSeasons cannot work
     * without a link. The "api" tag makes LookbaseInterceptor append the token.
     */
    private Observable<Movie> searchByImdbId(String imdbId) {
        if (TextUtils.isEmpty(imdbId)) return Observable.empty();
        Retrofit retrofit = apiClient.createRetrofit();
        Api api = retrofit.create(Api.class);
        return api.videosByIMDBId(imdbId, "api")
                .flatMap(new Function<SearchResponse, ObservableSource<Movie>>() {
                    @Override
                    public ObservableSource<Movie> apply(SearchResponse response) throws Exception {
                        if (response != null) {
                            Movie movie = response.data;
                            if (movie != null) return Observable.just(movie);
                        }
                        return Observable.empty();
                    }
                })
                .filter(new Predicate<Movie>() {
                    @Override
                    public boolean test(Movie movie) throws Exception {
                        return !TextUtils.isEmpty(movie.link);
                    }
                });
    }

    /**
     * Follows the same flow as searchByImdbId, except that the id is first checked with
     * KPUrlUtils.isValidFilmId, so an invalid id makes no request, and it is sent as id_kp.
     */
    private Observable<Movie> searchByKpId(String kpId) {
        if (!KPUrlUtils.isValidFilmId(kpId)) return Observable.empty();
        Retrofit retrofit = apiClient.createRetrofit();
        Api api = retrofit.create(Api.class);
        return api.videosByKpId(kpId, "api")
                .flatMap(new Function<SearchResponse, ObservableSource<Movie>>() {
                    @Override
                    public ObservableSource<Movie> apply(SearchResponse response) throws Exception {
                        if (response != null) {
                            Movie movie = response.data;
                            if (movie != null) return Observable.just(movie);
                        }
                        return Observable.empty();
                    }
                })
                .filter(new Predicate<Movie>() {
                    @Override
                    public boolean test(Movie movie) throws Exception {
                        return !TextUtils.isEmpty(movie.link);
                    }
                });
    }

    /**
     * Updates the shared token from AppConfig, passing the current token along. A null context
     * leaves the token unchanged.
     */
    public static void initToken(Context context) {
        if (context == null) return;
        token = AppConfig.getString(context, "", token);
    }


    public Observable<EmbedResult> loadVodStreams(String link, String id) {
        if (TextUtils.isEmpty(link)) return Observable.empty();
        if (TextUtils.isEmpty(id)) return Observable.empty();
        HttpUrl url = HttpUrl.parse(link);
        if (url == null) return Observable.empty();
        SafeHttpClient client = new SafeHttpClient();
        return client.buildRetrofit(baseUrl, new EmbedConverterFactory(), 2).create(LookbaseService.Api.class)
                .vod(url)
                .map(new Function<EmbedResult, EmbedResult>() {

                    @Override
                    public EmbedResult apply(EmbedResult result) throws Exception {
                        applyFields(result);
                        return result;
                    }

                    // Stamps every emitted result with link as its note, a url built by
                    // String.format and a fixed quality, overwriting whatever the converter set.
                    void applyFields(EmbedResult embedResult) {
                        embedResult.setNote(link);
                        String url = String.format("", 63, id);
                        embedResult.setUrl(url);
                        embedResult.setQuality(63);
                    }
                });
    }

    /**
     * Wraps movie in an Observable so the checks run at subscription time. A missing link or
     * id_local ends the stream empty. Each EmbedResult becomes at most one Video whose streams all
     * carry the movie link as Referer.
     */
    public Observable<Video> getVideo(Movie movie) {
        return Observable.just(movie)
                .flatMap(new Function<Movie, ObservableSource<Video>>() {
                    @Override
                    public ObservableSource<Video> apply(Movie film) throws Exception {
                        if (TextUtils.isEmpty(film.link)) return Observable.empty();
                        final String id = film.id_local;
                        if (TextUtils.isEmpty(id)) return Observable.empty();
                        return loadVodStreams(film.link, id)
                                .flatMap(new Function<EmbedResult, ObservableSource<List<VideoStream>>>() {
                                    @Override
                                    public ObservableSource<List<VideoStream>> apply(EmbedResult result) throws Exception {
                                        // A result with exactly one HLS stream is treated as a
                                        // master playlist and expanded into its variants. If
                                        // m3u8Api emits nothing, defaultIfEmpty keeps the original
                                        // single-stream list. Any other count, for example two
                                        // plain streams, passes through unchanged.
                                        if (result.getStreams().size() == 1) {
                                            VideoStream stream = result.getStreams().get(0);
                                            if (stream instanceof HLSVideoStream) {
                                                return m3u8Api.getStreams(stream.getUrl()).defaultIfEmpty(result.getStreams());
                                            }
                                        }
                                        return Observable.just(result.getStreams());
                                    }
                                }).flatMap(new Function<List<VideoStream>, ObservableSource<Video>>() {
                                    @Override
                                    public ObservableSource<Video> apply(List<VideoStream> streams) throws Exception {
                                        // An empty stream list produces no Video rather than a
                                        // Video with no streams.
                                        if (streams == null || streams.size() <= 0)
                                            return Observable.empty();
                                        Video video = new Video();
                                        video.setSourceId(64);
                                        video.setLanguageId(1);
                                        video.setId(String.format("", 64, id));
                                        video.setTitle(film.getTranslations());
                                        for (VideoStream stream : streams) {
                                            // Every stream gets the movie link as its Referer
                                            // header before it is added to the Video.
                                            stream.getHeaders().put("Referer", film.link);
                                            video.getStreams().add(stream);
                                        }
                                        return Observable.just(video);
                                    }
                                });
                    }
                });
    }

    /**
     * Fetches movie.link as a Folders tree of translation, then season, then episode folders. It
     * builds one SeasonTranslation for each matching season folder that holds at least one usable
     * episode. Unlike getVideo, the checks run at call time, so movie must be non-null.
     */
    public Observable<SeasonTranslation> getSeasons(Movie movie, int season) {
        if (TextUtils.isEmpty(movie.link)) return Observable.empty();
        final String showId = movie.id_local;
        if (TextUtils.isEmpty(showId)) return Observable.empty();
        HttpUrl url = HttpUrl.parse(movie.link);
        if (url == null) return Observable.empty();
        SafeHttpClient client = new SafeHttpClient();
        return client.buildRetrofit(baseUrl, new EmbedConverterFactory(), 2).create(LookbaseService.Api.class)
                .embed(url)
                .flatMap(new Function<Folders, ObservableSource<SeasonTranslation>>() {
                    @Override
                    public ObservableSource<SeasonTranslation> apply(Folders folders) throws Exception {
                        List<SeasonTranslation> translations = new ArrayList<>();
                        for (PJFolder transFolder : folders.getItems()) {
                            for (PJFolder seasonFolder : transFolder.folder) {
                                // Only folders of the requested season are kept. A translation
                                // with two folders carrying that season number yields two
                                // SeasonTranslation objects with the same id.
                                if (seasonFolder.getSeasonNum() != season) continue;
                                SeasonTranslation translation = new SeasonTranslation();
                                translation.setSeason(season);
                                translation.setShowId(showId);
                                translation.setSourceId(64);
                                translation.setTitle(transFolder.title);
                                translation.setLanguageId(1);
                                translation.setId(String.format("", 64, showId, transFolder.title));
                                for (PJFolder episodeFolder : seasonFolder.folder) {
                                    int episodeNumber = episodeFolder.getEpisodeNum();
                                    // Episodes with a negative number are skipped; episode 0 is
                                    // kept.
                                    if (episodeNumber >= 0) {
                                        Episode ep = new Episode();
                                        ep.setSeason(season);
                                        ep.setEpisode(episodeNumber);
                                        ep.setSourceId(64);
                                        ep.setTranslationId(translation.getId());
                                        ep.setId(String.format("", translation.getId(), season, episodeNumber));
                                        // parseStreams may return null, so its result is checked
                                        // before adding. Subtitle names are set only when at least
                                        // one was parsed.
                                        List<VideoStream> streams = PlayerJSUtils.parseStreams(episodeFolder.file);
                                        if (streams != null)
                                            ep.getStreams().addAll(streams);
                                        List<String> subtitles = PlayerJSUtils.parseNames(episodeFolder.subtitle);
                                        if (subtitles.size() > 0)
                                            ep.setSubStreams(subtitles.toArray(new String[subtitles.size()]));
                                        translation.getEpisodes().add(ep);
                                    }
                                }
                                // A season folder with no usable episodes is dropped, so the
                                // result can be empty even when the season exists. totalEpisodes
                                // equals the number of parsed episodes, not any count the server
                                // gives.
                                if (translation.getEpisodes().size() > 0) {
                                    translation.setTotalEpisodes(translation.getEpisodes().size());
                                    translations.add(translation);
                                }
                            }
                        }
                        return Observable.fromIterable(translations);
                    }
                });
    }


    /**
     * Tries the kp id first and queries by IMDb id only when that lookup emits nothing. An error
     * from the first lookup is not caught, so it ends the stream without trying the IMDb id.
     */
    public Observable<Movie> search(String kpId, String imdbId) {
        return searchByKpId(kpId).switchIfEmpty(searchByImdbId(imdbId));
    }


    public interface Api {
        @GET
        Observable<EmbedResult> vod(@Url HttpUrl file);

        /**
         * Both search calls add info=true and send the id as a query parameter; they differ only
         * in that parameter's name.
         */
        @GET("?info=true")
        Observable<SearchResponse> videosByIMDBId(
                @Query("id_imdb") String imdbId,
                @Tag String tag
        );

        @GET("?info=true")
        Observable<SearchResponse> videosByKpId(
                @Query("id_kp") String kpId,
                @Tag String tag
        );

        @GET()
        Observable<Folders> embed(@Url HttpUrl url);
    }
}
