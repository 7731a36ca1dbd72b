/*
 * Fetches video data for a film or show id from a JSON endpoint and turns it into Video,
 * SeasonTranslation and Episode entities with HLS streams. Every request goes through fetchResp,
 * which posts the id plus optional translator, season and episode fields and turns errors into an
 * empty stream. Each public loader first fans out with a resolver class. Every translator or
 * episode not marked selected in the first response is fetched again by its own id, while the
 * first response is reused for the selected one. Each response is then filtered and mapped, and
 * Video and Episode load their stream lists from the m3u8 manifest URL.
 */
package dkc.video.services.apivideo;

import android.text.TextUtils;

import app.video.network.SafeHttpClient;
import app.video.network.UserAgent;
import app.video.network.BaseApiClient;
import dkc.video.services.ServiceUtils;
import dkc.video.services.apivideo.model.Resp;
import dkc.video.services.entities.Episode;
import dkc.video.services.entities.SeasonTranslation;
import dkc.video.services.entities.Video;
import dkc.video.services.entities.VideoStream;
import dkc.video.services.kp.KPApi;
import dkc.video.services.m3u8.M3U8Api;
import dkc.video.services.moonwalk.MoonwalkVideosClient;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public class AVidService {
    /**
     * One M3U8Api instance is shared by every call made on this service.
     */
    private final M3U8Api m3u8Api = new M3U8Api(true);
    /**
     * This is the base URL of every Retrofit client built here and is also sent as the Referer
     * header. Because it is public, static and mutable, a change affects every later request.
     */
    public static String apiUrl = "http://apivideo.ru/";

    /**
     * The subtitle check runs first. A name starting with "субтитры" (compared in lower case)
     * gives 5, a name ServiceUtils.isOriginalTranslation accepts gives 1, and anything else,
     * including null or empty, gives 2.
     */
    public static int detectLanguageId(String translation) {
        int languageId = 2;
        if (!TextUtils.isEmpty(translation)) {
            if (translation.toLowerCase().startsWith("субтитры"))
                languageId = 5;
            else if (ServiceUtils.isOriginalTranslation(translation))
                languageId = 1;
        }
        return languageId;
    }

    public Observable<Video> loadVideo(final String kpId) {
        // The first request carries no translator or season. TranslatorResolver then yields either
        // that response alone or one response per translator, so one Video can result per
        // translator.
        return fetchResp(kpId, null, 0, 0)
                .flatMap(new TranslatorResolver(this, kpId))
                .filter(new Predicate<Resp>() {
                    @Override
                    public boolean test(Resp resp) throws Exception {
                        // Responses without an m3u8 URL are dropped, so a translator with no
                        // stream produces no Video.
                        return resp.manifest != null && !TextUtils.isEmpty(resp.manifest.m3u8);
                    }
                })
                .flatMap(new Function<Resp, ObservableSource<Video>>() {
                    @Override
                    public ObservableSource<Video> apply(final Resp resp) throws Exception {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("User-Agent", UserAgent.DEFAULT.getValue());
                        return m3u8Api.loadStreams(resp.manifest.m3u8, headers).map(new Function<List<VideoStream>, Video>() {

                            @Override
                            public Video apply(List<VideoStream> streams) throws Exception {
                                Video video = new Video();
                                // The selected translator tells which translation this particular
                                // response describes, and the first one marked selected wins.
                                Resp.Translator selectedTranslator = null;
                                if (resp.translator != null) {
                                    for (Resp.Translator tr: resp.translator) {
                                        if (tr.selected) {
                                            selectedTranslator = tr;
                                            break;
                                        }
                                    }
                                }
                                String vId = "";
                                if (selectedTranslator != null) {
                                    vId = selectedTranslator.getId();
                                    video.setTitle(selectedTranslator.name);
                                    // A subtitle translation keeps language id 5 from
                                    // detectLanguageId but gets the title "Оригинал".
                                    if (selectedTranslator.name.toLowerCase().startsWith("субтитры"))
                                        video.setTitle("Оригинал");
                                    video.setLanguageId(detectLanguageId(selectedTranslator.name));
                                } else {
                                    video.setLanguageId(2);
                                }

                                // For kpId "123" with translator id "7" the id is "18_123_7".
                                // Without a selected translator it is "18_123_", with no title
                                // set.
                                video.setId(String.format("%d_%s_%s", 18, kpId, vId));
                                video.setSourceId(18);
                                video.setHls(true);
                                video.setStreams(streams);

                                return video;
                            }
                        });
                    }
                });
    }

    public Observable<Resp> fetchResp(String kpId, String id, int season, int episode) {
        // An id that KPApi rejects returns before any client or request is built.
        if (!KPApi.isValidId(kpId))
            return Observable.empty();

        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(id)) {
            params.put("identifier", id);
        }
        // A season of 0 or less means a film, so no type, season or episode fields are sent. An
        // episode number is sent only together with a season.
        if (season > 0) {
            params.put("type", "serial");
            params.put("season", Integer.toString(season));
            if (episode > 0) {
                params.put("episode", Integer.toString(episode));
            }
        }

        // A new client and Retrofit instance are built on every call.
        BaseApiClient b = new SafeHttpClient();
        AVidService.API api = b
                .createRetrofit(apiUrl, 2)
                .create(AVidService.API.class);

        return api
                .video(kpId, params, UserAgent.DEFAULT.getValue(), apiUrl)
                .onErrorResumeNext(Observable.empty());
    }

    public Observable<SeasonTranslation> loadSeasons(final String showId, final int season) {
        return fetchResp(showId, null, season, 0)
                .flatMap(new SeasonTranslatorResolver(this, showId, season))
                .filter(new Predicate<Resp>() {
                    @Override
                    public boolean test(Resp resp) throws Exception {
                        // A usable season response needs non-empty episode and season lists.
                        if (resp.playlist == null ||
                                resp.playlist.episodes == null ||
                                resp.playlist.episodes.size() <= 0 ||
                                resp.playlist.seasons == null ||
                                resp.playlist.seasons.size() <= 0)
                            return false;

                        // The response must mark the requested season number as selected,
                        // otherwise it is dropped.
                        for (Resp.Season s: resp.playlist.seasons) {
                            if (s.selected && s.name == season)
                                return true;
                        }

                        return false;
                    }
                })
                .map(new Function<Resp, SeasonTranslation>() {
                    @Override
                    public SeasonTranslation apply(Resp resp) throws Exception {
                        SeasonTranslation st = new SeasonTranslation();
                        // The episode count is the size of this translator's playlist for the
                        // season.
                        st.setTotalEpisodes(resp.playlist.episodes.size());
                        st.setShowId(showId);
                        st.setSeason(season);
                        st.setSourceId(18);
                        Resp.Translator selectedTranslator = null;
                        if (resp.translator != null) {
                            for (Resp.Translator tr: resp.translator) {
                                if (tr.selected) {
                                    selectedTranslator = tr;
                                    break;
                                }
                            }
                        }
                        if (selectedTranslator != null) {
                            st.setLanguageId(detectLanguageId(selectedTranslator.name));
                            st.setTitle(selectedTranslator.name);
                            if (selectedTranslator.name.toLowerCase().startsWith("субтитры"))
                                st.setTitle("Оригинал");
                            // This translator id becomes the SeasonTranslation id, which
                            // loadEpisodes later sends as the identifier. Without a selected
                            // translator, no id, title or language is set.
                            st.setId(selectedTranslator.getId());
                        }
                        return st;
                    }
                });
    }

    public Observable<Episode> loadEpisodes(final SeasonTranslation translation) {
        // EpisodeResolver turns this season-wide response into one response per playlist episode.
        return fetchResp(translation.getShowId(), translation.getId(), translation.getSeason(), 0)
                .flatMap(new EpisodeResolver(this, translation))
                .filter(new Predicate<Resp>() {
                    @Override
                    public boolean test(Resp resp) throws Exception {
                        if (resp.manifest == null ||
                                TextUtils.isEmpty(resp.manifest.m3u8) ||
                                resp.playlist == null ||
                                resp.playlist.seasons == null ||
                                resp.playlist.seasons.size() <= 0)
                            return false;

                        for (Resp.Season s: resp.playlist.seasons) {
                            if (s.selected && s.name == translation.getSeason())
                                return true;
                        }

                        return false;

                    }
                })
                .flatMap(new Function<Resp, Observable<Episode>>() {
                    @Override
                    public Observable<Episode> apply(final Resp resp) throws Exception {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("User-Agent", UserAgent.DEFAULT.getValue());
                        return m3u8Api.loadStreams(resp.manifest.m3u8, headers)
                                .map(new Function<List<VideoStream>, List<VideoStream>>() {
                                    @Override
                                    public List<VideoStream> apply(List<VideoStream> list) throws Exception {
                                        // The list goes through applyQualities, and the same list
                                        // instance is then attached to the Episode.
                                        MoonwalkVideosClient.applyQualities(list);
                                        return list;
                                    }
                                })
                                .map(new Function<List<VideoStream>, Episode>() {
                                    @Override
                                    public Episode apply(List<VideoStream> streams) throws Exception {
                                        Episode episode = new Episode();
                                        episode.setSeason(translation.getSeason());
                                        episode.setTranslationId(translation.getId());
                                        episode.setHls(true);
                                        episode.setStreams(streams);
                                        episode.setSourceId(18);
                                        // The episode number comes from the playlist entry marked
                                        // selected, which is the episode this response was fetched
                                        // for. If none is selected, it stays unset.
                                        for (Resp.Episode ep: resp.playlist.episodes) {
                                            if (ep.selected) {
                                                episode.setEpisode(ep.name);
                                                break;
                                            }
                                        }

                                        return episode;
                                    }
                                });
                    }
                });
    }

    public interface API {
        /**
         * This sends a form-encoded POST with the kpid field plus every entry of params as its own
         * field.
         */
        @retrofit2.http.FormUrlEncoded
        @Headers("X-Requested-With:XMLHttpRequest")
        @POST("videos.json")
        Observable<Resp> video(@retrofit2.http.Field("kpid") String kpId, @FieldMap Map<String, String> params,
                      @retrofit2.http.Header("User-Agent") String userAgent,
                      @retrofit2.http.Header("Referer") String referer);
    }
}
