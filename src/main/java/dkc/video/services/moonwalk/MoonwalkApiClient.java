/*
 * Fetches video and serial episode lists from a JSON API through Retrofit and turns one season of
 * a serial into a SeasonTranslation. Lookups by kp id or worldArtId return a list, which is
 * flattened into single videos. Each video that isShow() then triggers a serial_videos request by
 * its token to load the episodes. The Date and X-Real-IP headers of each response go through
 * updateIpInfo into the static clock offset and IP held by SecretKeyProvider, which the
 * constructor initialises and which is saved through the held context.
 */
package dkc.video.services.moonwalk;

import android.content.Context;
import android.text.TextUtils;

import dkc.video.services.IPApi;
import dkc.video.services.ServiceUtils;
import dkc.video.services.entities.SeasonTranslation;
import dkc.video.services.kp.KPApi;
import dkc.video.services.moonwalk.model.MoonwalkEpisode;
import dkc.video.services.moonwalk.model.MoonwalkEpisodeVideo;
import dkc.video.services.moonwalk.model.MoonwalkEpisodesRepsonse;
import dkc.video.services.moonwalk.model.MoonwalkSeasonTranslation;
import dkc.video.services.moonwalk.model.MoonwalkVideo;

import logging.core.ErrorLogger;

import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.Observable;

import java.lang.ref.WeakReference;
import java.util.List;

import okhttp3.Headers;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class MoonwalkApiClient {

    /**
     * Each method returns the raw Response rather than the body, so the mapping steps can read the
     * headers before taking the body.
     */
    public interface Api {

        @GET("api/videos.json?trailers_only=1")
        Observable<Response<List<MoonwalkVideo>>> trailersByKpId(@Query("kinopoisk_id") String kpId);

        @GET("api/videos.json")
        Observable<Response<List<MoonwalkVideo>>> videosByKpId(@Query("kinopoisk_id") String kpId);

        @GET("api/videos.json")
        Observable<Response<List<MoonwalkVideo>>> videosByWorldArtId(@Query("world_art_id") String worldArtId);

        @GET("api/serial_videos.json")
        Observable<Response<MoonwalkEpisodesRepsonse>> serialVideos(@Query("serial_token") String serialToken);

        @GET("api/serial_videos.json")
        Observable<Response<MoonwalkEpisodesRepsonse>> serialVideo(@Query("serial_token") String serialToken,
                                                   @Query("season") int season,
                                                   @Query("episode") int episode);

    }

    /**
     * The context is held weakly so this client does not keep it alive; once it is cleared, header
     * syncing still updates the SecretKeyProvider fields but no longer saves them.
     */
    private RetrofitProvider apiHolder;
    private final WeakReference<Context> contextRef;

    /**
     * SecretKeyProvider is initialised with the context here, before any request made through this
     * client can update it.
     */
    public MoonwalkApiClient(Context context) {
        this.contextRef = new WeakReference<>(context);
        apiHolder = new RetrofitProvider();
        SecretKeyProvider.init(context);
    }

    /**
     * Each video from worldArtVideo that isShow() triggers its own serial_videos request by token,
     * so two serial entries give two emitted responses; other videos contribute nothing.
     */
    public Observable<MoonwalkEpisodesRepsonse> episodesByWorldArtId(String worldArtId) {
        return worldArtVideo(worldArtId)
                .flatMap(new Function<MoonwalkVideo, Observable<MoonwalkEpisodesRepsonse>>() {
                    @Override
                    public Observable<MoonwalkEpisodesRepsonse> apply(MoonwalkVideo movie) {
                        if (movie.isShow()) {
                            return apiHolder.getRetrofit()
                                    .create(Api.class)
                                    .serialVideos(movie.token)
                                    .map(new Function<Response<MoonwalkEpisodesRepsonse>, MoonwalkEpisodesRepsonse>() {
                                        @Override
                                        public MoonwalkEpisodesRepsonse apply(Response<MoonwalkEpisodesRepsonse> moonwalkEpisodeResponseResponse) throws Exception {
                                            syncIpFromHeaders(moonwalkEpisodeResponseResponse.headers());
                                            // RxJava 2's map does not accept a null result, so a
                                            // null body from an unsuccessful status ends the
                                            // stream with an error instead of emitting null.
                                            return moonwalkEpisodeResponseResponse.body();
                                        }
                                    });
                        }
                        return Observable.empty();
                    }
                });
    }

    /**
     * An id rejected by KPApi.isValidId completes with no items and sends no request.
     */
    public Observable<List<MoonwalkVideo>> kpVideos(String kpId) {
        if (!KPApi.isValidId(kpId))
            return Observable.empty();
        return apiHolder.getRetrofit()
                .create(Api.class)
                .videosByKpId(kpId)
                .map(new Function<Response<List<MoonwalkVideo>>, List<MoonwalkVideo>>() {
                    @Override
                    public List<MoonwalkVideo> apply(Response<List<MoonwalkVideo>> moonwalkVideoResponseResponse) throws Exception {
                        syncIpFromHeaders(moonwalkVideoResponseResponse.headers());
                        return moonwalkVideoResponseResponse.body();
                    }
                });
    }

    /**
     * Unlike kpVideos, the id is not checked before the request is sent.
     */
    public Observable<List<MoonwalkVideo>> worldArtVideos(String worldArtId) {
        return apiHolder.getRetrofit()
                .create(Api.class)
                .videosByWorldArtId(worldArtId)
                .map(new Function<Response<List<MoonwalkVideo>>, List<MoonwalkVideo>>() {
                    @Override
                    public List<MoonwalkVideo> apply(Response<List<MoonwalkVideo>> moonwalkVideoResponseResponse) throws Exception {
                        syncIpFromHeaders(moonwalkVideoResponseResponse.headers());
                        return moonwalkVideoResponseResponse.body();
                    }
                });
    }

    /**
     * Flattens the returned list into one emission per video; a null list gives an empty stream.
     */
    public Observable<MoonwalkVideo> kpVideo(String kpId) {
        return kpVideos(kpId)
                .flatMap(new Function<List<MoonwalkVideo>, Observable<MoonwalkVideo>>() {
                    @Override
                    public Observable<MoonwalkVideo> apply(List<MoonwalkVideo> movies) {
                        if (movies != null) {
                            return Observable.fromIterable(movies);
                        }
                        return Observable.empty();
                    }
                });
    }

    public Observable<MoonwalkVideo> worldArtVideo(String worldArtId) {
        return worldArtVideos(worldArtId)
                .flatMap(new Function<List<MoonwalkVideo>, Observable<MoonwalkVideo>>() {
                    @Override
                    public Observable<MoonwalkVideo> apply(List<MoonwalkVideo> movies) {
                        if (movies != null) {
                            return Observable.fromIterable(movies);
                        }
                        return Observable.empty();
                    }
                });
    }

    /**
     * Stores the server IP and the difference between the server clock and the local clock. Dates
     * at or below 2000 ms past the epoch leave the offset unchanged. The IP is replaced only by a
     * non-empty value that differs ignoring case. Any exception is logged rather than thrown.
     */
    public static void updateIpInfo(IPApi.IPInfo ipInfo, Context context) {
        try {
            if (ipInfo != null && ipInfo.date != null) {
                long ts = ipInfo.date.getTime();
                if (ts > 2000) {
                    // offset between server and local clock, in seconds
                    long api_ts = System.currentTimeMillis();
                    // Integer division truncates toward zero: a server date 90,500 ms ahead gives
                    // 90, and one 1,500 ms behind gives -1.
                    SecretKeyProvider.timeOffset = (ts - api_ts) / 1000;
                }
                if (!TextUtils.isEmpty(ipInfo.ip) && !ipInfo.ip.equalsIgnoreCase(SecretKeyProvider.ip)) {
                    SecretKeyProvider.ip = ipInfo.ip;
                }
                // Without a context the new values stay only in the static fields and are not
                // persisted.
                if (context != null)
                    SecretKeyProvider.save(context);
            }
        } catch (Exception ex) {
            ErrorLogger.e(ex);
        }
    }

    /**
     * Builds an IPInfo from the Date header, which OkHttp returns as null when it is absent or
     * unparsable, and from the X-Real-IP header. It passes this to updateIpInfo with the context
     * if the context is still held. Exceptions are swallowed so header problems do not fail the
     * response mapping.
     */
    private void syncIpFromHeaders(Headers headers) {
        try {
            if (headers != null) {
                IPApi.IPInfo ipInfo = new IPApi.IPInfo();
                ipInfo.date = headers.getDate("Date");
                ipInfo.ip = headers.get("X-Real-IP");
                updateIpInfo(ipInfo, contextRef.get());
            }

        } catch (Exception ex) {
        }
    }

    /**
     * Works the same way as episodesByWorldArtId but starts from kpVideo, so an invalid kp id
     * sends no request at all.
     */
    public Observable<MoonwalkEpisodesRepsonse> episodesByKpId(String kpId) {
        return kpVideo(kpId)
                .flatMap(new Function<MoonwalkVideo, Observable<MoonwalkEpisodesRepsonse>>() {
                    @Override
                    public Observable<MoonwalkEpisodesRepsonse> apply(MoonwalkVideo movie) {
                        if (movie.isShow()) {
                            return apiHolder.getRetrofit()
                                    .create(Api.class)
                                    .serialVideos(movie.token)
                                    .map(new Function<Response<MoonwalkEpisodesRepsonse>, MoonwalkEpisodesRepsonse>() {
                                        @Override
                                        public MoonwalkEpisodesRepsonse apply(Response<MoonwalkEpisodesRepsonse> moonwalkEpisodeResponseResponse) throws Exception {
                                            syncIpFromHeaders(moonwalkEpisodeResponseResponse.headers());
                                            return moonwalkEpisodeResponseResponse.body();
                                        }
                                    });
                        }
                        return Observable.empty();
                    }
                });
    }

    /**
     * The kp id is used when both ids are given, and with neither the stream is empty. The kp id
     * is also used as the show id and as the fallback translation id.
     */
    public Observable<SeasonTranslation> getSeasonTranslation(final String kpId, String worldArtId, final int season) {
        Observable<MoonwalkEpisodesRepsonse> episodes = Observable.empty();
        if (!TextUtils.isEmpty(kpId))
            episodes = episodesByKpId(kpId);
        else if (!TextUtils.isEmpty(worldArtId))
            episodes = episodesByWorldArtId(worldArtId);
        return episodes.map(new Function<MoonwalkEpisodesRepsonse, SeasonTranslation>() {
            @Override
            public SeasonTranslation apply(MoonwalkEpisodesRepsonse respose) {
                // A response without serial_videos maps to a fresh MoonwalkSeasonTranslation,
                // which passes the final filter only if its episode total is above zero.
                if (respose != null && respose.serial_videos != null) {
                    MoonwalkSeasonTranslation translation = new MoonwalkSeasonTranslation();
                    translation.setSourceId(3);
                    // The id joins the serial's kinopoisk_id and translator_id, then "#" and the
                    // season, so season 2 ends it with "#2".
                    translation.setId(
                            respose.serial.kinopoisk_id + respose.serial.translator_id
                                    + "#" + Integer.toString(season));
                    if (TextUtils.isEmpty(translation.getId()))
                        translation.setId(kpId);
                    translation.setShowId(kpId);
                    translation.setSeason(season);
                    // The language starts at 2. It becomes 5 for a subtitle translator and then 1
                    // when ServiceUtils.isEnglish accepts the lower-cased title.
                    translation.setLanguageId(2);
                    boolean subs = false;
                    String translator = respose.serial.translator;
                    // An empty translator, or the literal text "null" in any case, gets type 1 and
                    // the title "оригинал".
                    if (TextUtils.isEmpty(translator)
                            || (!TextUtils.isEmpty(translator)
                            && "null".equalsIgnoreCase(translator))) {
                        translation.setType(1);
                        translator = "оригинал";
                    }
                    // A translator starting with "субтитры" in any case gets type 6 and language
                    // 5, is retitled "оригинал", and sets subs so that each episode below also
                    // gets translation type 6.
                    if (translator.toLowerCase().startsWith("субтитры")) {
                        translation.setLanguageId(5);
                        translation.setType(6);
                        subs = true;
                        translator = "оригинал";
                    }
                    if (ServiceUtils.isEnglish(translator.toLowerCase()))
                        translation.setLanguageId(1);

                    translation.setTitle(translator);

                    translation.setToken(respose.serial.token);

                    // Only episodes of the requested season are kept, and each episode id extends
                    // the translation id, so episode 3 under "X#2" gets "X#2#3".
                    for (MoonwalkEpisodeVideo episodeVideo : respose.serial_videos) {
                        if (episodeVideo.season == season) {
                            MoonwalkEpisode episode = new MoonwalkEpisode();
                            episode.setToken(episodeVideo.token);
                            episode.setTranslationId(translation.getId());
                            episode.setLanguageId(translation.getLanguageId());
                            episode.setSeason(episodeVideo.season);
                            if (subs)
                                episode.setTranslationType(6);
                            episode.setSourceId(3);
                            episode.setHls(true);
                            episode.setEpisode(episodeVideo.episode);
                            episode.setId(translation.getId() + "#" + Integer.toString(episodeVideo.episode));
                            translation.getEpisodes().add(episode);
                        }
                    }
                    // The total counts only the episodes kept for this season, so a season with no
                    // matching episodes gives 0 and is filtered out below.
                    translation.setTotalEpisodes(translation.getEpisodes().size());
                    return translation;
                }
                return new MoonwalkSeasonTranslation();
            }
        })
                .onErrorResumeNext(Observable.<SeasonTranslation>empty())
                .filter(new Predicate<SeasonTranslation>() {
                    @Override
                    public boolean test(SeasonTranslation tr) {
                        return tr != null && tr.getTotalEpisodes() > 0;
                    }
                });
    }
}
