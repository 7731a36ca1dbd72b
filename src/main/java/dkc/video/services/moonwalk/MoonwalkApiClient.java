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

import util.logging.ErrorLogger;

import io.reactivex.a0.h;
import io.reactivex.a0.j;
import io.reactivex.m;

import java.lang.ref.WeakReference;
import java.util.List;

import okhttp3.s;

import retrofit2.q;
import retrofit2.v.f_2;

/**
 * Every response passes its headers to syncIpFromHeaders. This keeps SecretKeyProvider's ip and
 * timeOffset in step with the server.
 */
public class MoonwalkApiClient {

    public interface Api {

        @f_2("api/videos.json?trailers_only=1")
        m<q<List<MoonwalkVideo>>> trailersByKpId(@retrofit2.v.s("kinopoisk_id") String kpId);

        @f_2("api/videos.json")
        m<q<List<MoonwalkVideo>>> videosByKpId(@retrofit2.v.s("kinopoisk_id") String kpId);

        @f_2("api/videos.json")
        m<q<List<MoonwalkVideo>>> videosByWorldArtId(@retrofit2.v.s("world_art_id") String worldArtId);

        @f_2("api/serial_videos.json")
        m<q<MoonwalkEpisodesRepsonse>> serialVideos(@retrofit2.v.s("serial_token") String serialToken);

        @f_2("api/serial_videos.json")
        m<q<MoonwalkEpisodesRepsonse>> serialVideo(@retrofit2.v.s("serial_token") String serialToken,
                                                   @retrofit2.v.s("season") int season,
                                                   @retrofit2.v.s("episode") int episode);

    }

    private RetrofitProvider apiHolder;
    /**
     * Once the context is collected, header syncing still updates memory but skips saving.
     */
    private final WeakReference<Context> contextRef;

    public MoonwalkApiClient(Context context) {
        this.contextRef = new WeakReference<>(context);
        apiHolder = new RetrofitProvider();
        SecretKeyProvider.init(context);
    }

    public m<MoonwalkEpisodesRepsonse> episodesByWorldArtId(String worldArtId) {
        return worldArtVideo(worldArtId)
                .b(new h<MoonwalkVideo, m<MoonwalkEpisodesRepsonse>>() {
                    @Override
                    public m<MoonwalkEpisodesRepsonse> a(MoonwalkVideo movie) {
                        // Only videos where isShow() holds lead to a serial_videos request by
                        // their token.
                        if (movie.isShow()) {
                            return apiHolder.getRetrofit()
                                    .a(Api.class)
                                    .serialVideos(movie.token)
                                    .c(new h<q<MoonwalkEpisodesRepsonse>, MoonwalkEpisodesRepsonse>() {
                                        @Override
                                        public MoonwalkEpisodesRepsonse a(q<MoonwalkEpisodesRepsonse> moonwalkEpisodeResponseResponse) throws Exception {
                                            syncIpFromHeaders(moonwalkEpisodeResponseResponse.c());
                                            return moonwalkEpisodeResponseResponse.a();
                                        }
                                    });
                        }
                        return m.l();
                    }
                });
    }

    public m<List<MoonwalkVideo>> kpVideos(String kpId) {
        // Invalid ids return before any request is built.
        if (!KPApi.isValidId(kpId))
            return m.l();
        return apiHolder.getRetrofit()
                .a(Api.class)
                .videosByKpId(kpId)
                .c(new h<q<List<MoonwalkVideo>>, List<MoonwalkVideo>>() {
                    @Override
                    public List<MoonwalkVideo> a(q<List<MoonwalkVideo>> moonwalkVideoResponseResponse) throws Exception {
                        syncIpFromHeaders(moonwalkVideoResponseResponse.c());
                        return moonwalkVideoResponseResponse.a();
                    }
                });
    }

    public m<List<MoonwalkVideo>> worldArtVideos(String worldArtId) {
        // Unlike kpVideos, there is no id check here, so an empty id is still requested.
        return apiHolder.getRetrofit()
                .a(Api.class)
                .videosByWorldArtId(worldArtId)
                .c(new h<q<List<MoonwalkVideo>>, List<MoonwalkVideo>>() {
                    @Override
                    public List<MoonwalkVideo> a(q<List<MoonwalkVideo>> moonwalkVideoResponseResponse) throws Exception {
                        syncIpFromHeaders(moonwalkVideoResponseResponse.c());
                        return moonwalkVideoResponseResponse.a();
                    }
                });
    }

    public m<MoonwalkVideo> kpVideo(String kpId) {
        return kpVideos(kpId)
                .b(new h<List<MoonwalkVideo>, m<MoonwalkVideo>>() {
                    @Override
                    public m<MoonwalkVideo> a(List<MoonwalkVideo> movies) {
                        // A null list is not expanded into videos.
                        if (movies != null) {
                            return m.a(movies);
                        }
                        return m.l();
                    }
                });
    }

    public m<MoonwalkVideo> worldArtVideo(String worldArtId) {
        return worldArtVideos(worldArtId)
                .b(new h<List<MoonwalkVideo>, m<MoonwalkVideo>>() {
                    @Override
                    public m<MoonwalkVideo> a(List<MoonwalkVideo> movies) {
                        if (movies != null) {
                            return m.a(movies);
                        }
                        return m.l();
                    }
                });
    }

    /**
     * Nothing happens without a date. Exceptions are logged and swallowed, so callers never see
     * them.
     */
    public static void updateIpInfo(IPApi.IPInfo ipInfo, Context context) {
        try {
            if (ipInfo != null && ipInfo.date != null) {
                long ts = ipInfo.date.getTime();
                if (ts > 2000) {
                    // offset between server and local clock, in seconds
                    long api_ts = System.currentTimeMillis();
                    // For example, a server 5,500 ms ahead gives 5. A server behind gives a
                    // negative value. Integer division drops the remainder, so a skew under one
                    // second gives 0.
                    SecretKeyProvider.timeOffset = (ts - api_ts) / 1000;
                }
                // The ip is replaced only by a non-empty value that differs ignoring case.
                if (!TextUtils.isEmpty(ipInfo.ip) && !ipInfo.ip.equalsIgnoreCase(SecretKeyProvider.ip)) {
                    SecretKeyProvider.ip = ipInfo.ip;
                }
                // Memory fields have already changed by this point. Only persisting needs a
                // context.
                if (context != null)
                    SecretKeyProvider.save(context);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Header problems are swallowed, so they never fail the response they came with.
     */
    private void syncIpFromHeaders(s headers) {
        try {
            if (headers != null) {
                IPApi.IPInfo ipInfo = new IPApi.IPInfo();
                ipInfo.date = headers.b("Date");
                ipInfo.ip = headers.a("X-Real-IP");
                updateIpInfo(ipInfo, contextRef.get());
            }

        } catch (Exception ex) {
        }
    }

    public m<MoonwalkEpisodesRepsonse> episodesByKpId(String kpId) {
        return kpVideo(kpId)
                .b(new h<MoonwalkVideo, m<MoonwalkEpisodesRepsonse>>() {
                    @Override
                    public m<MoonwalkEpisodesRepsonse> a(MoonwalkVideo movie) {
                        // Same rule as episodesByWorldArtId: only shows request their episodes.
                        if (movie.isShow()) {
                            return apiHolder.getRetrofit()
                                    .a(Api.class)
                                    .serialVideos(movie.token)
                                    .c(new h<q<MoonwalkEpisodesRepsonse>, MoonwalkEpisodesRepsonse>() {
                                        @Override
                                        public MoonwalkEpisodesRepsonse a(q<MoonwalkEpisodesRepsonse> moonwalkEpisodeResponseResponse) throws Exception {
                                            syncIpFromHeaders(moonwalkEpisodeResponseResponse.c());
                                            return moonwalkEpisodeResponseResponse.a();
                                        }
                                    });
                        }
                        return m.l();
                    }
                });
    }

    /**
     * A kpId takes priority over worldArtId. When both are empty, no lookup is made.
     */
    public m<SeasonTranslation> getSeasonTranslation(final String kpId, String worldArtId, final int season) {
        m<MoonwalkEpisodesRepsonse> episodes = m.l();
        if (!TextUtils.isEmpty(kpId))
            episodes = episodesByKpId(kpId);
        else if (!TextUtils.isEmpty(worldArtId))
            episodes = episodesByWorldArtId(worldArtId);
        return episodes.c(new h<MoonwalkEpisodesRepsonse, SeasonTranslation>() {
            @Override
            public SeasonTranslation a(MoonwalkEpisodesRepsonse respose) {
                if (respose != null && respose.serial_videos != null) {
                    MoonwalkSeasonTranslation translation = new MoonwalkSeasonTranslation();
                    translation.setSourceId(3);
                    translation.setId(
                            respose.serial.kinopoisk_id + respose.serial.translator_id
                                    + "#" + Integer.toString(season));
                    if (TextUtils.isEmpty(translation.getId()))
                        translation.setId(kpId);
                    translation.setShowId(kpId);
                    translation.setSeason(season);
                    translation.setLanguageId(2);
                    boolean subs = false;
                    String translator = respose.serial.translator;
                    // Null, empty and the literal "null" all count as the original audio. This
                    // runs first, so toLowerCase below never sees null.
                    if (TextUtils.isEmpty(translator)
                            || (!TextUtils.isEmpty(translator)
                            && "null".equalsIgnoreCase(translator))) {
                        translation.setType(1);
                        translator = "оригинал";
                    }
                    // Subtitle tracks get language 5 and type 6, and are also titled "оригинал".
                    // Each episode repeats type 6 through the subs flag.
                    if (translator.toLowerCase().startsWith("субтитры")) {
                        translation.setLanguageId(5);
                        translation.setType(6);
                        subs = true;
                        translator = "оригинал";
                    }
                    // Runs after renaming, so renamed tracks are tested as "оригинал".
                    if (ServiceUtils.isEnglish(translator.toLowerCase()))
                        translation.setLanguageId(1);

                    translation.setTitle(translator);

                    translation.setToken(respose.serial.token);

                    // Keeps only episodes of the requested season. The total counts just these.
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
                            // Episode ids extend the translation id. For example, "X#2" with
                            // episode 5 gives "X#2#5".
                            episode.setId(translation.getId() + "#" + Integer.toString(episodeVideo.episode));
                            translation.getEpisodes().add(episode);
                        }
                    }
                    translation.setTotalEpisodes(translation.getEpisodes().size());
                    return translation;
                }
                return null;
            }
        })
                .b(m.<SeasonTranslation>l())
                .a(new j<SeasonTranslation>() {
                    @Override
                    public boolean a(SeasonTranslation tr) {
                        return tr != null && tr.getTotalEpisodes() > 0;
                    }
                });
    }
}
