package dkc.video.services.videocdn;

import android.content.Context;
import android.text.TextUtils;

import app.video.network.UserAgent;
import com.peldavel.conf.AppConfig;
import app.settings.AppSettings;
import dkc.video.services.VideoUtils;
import dkc.video.services.entities.EmbedVideoStream;
import dkc.video.services.entities.Episode;
import dkc.video.services.entities.SeasonTranslation;
import dkc.video.services.entities.Video;
import dkc.video.services.entities.VideoStream;
import dkc.video.services.kp.KPUrlUtils;
import dkc.video.services.playerjs.PlayerJSUtils;
import dkc.video.services.streams.StreamSelector;
import dkc.video.services.videocdn.model.IframeResponse;
import dkc.video.services.videocdn.model.IframeSource;
import dkc.video.services.videocdn.model.Movie;
import dkc.video.services.videocdn.model.SearchResponse;
import dkc.video.services.videocdn.model.Short;
import dkc.video.services.videocdn.model.VCDNEpisode;
import dkc.video.services.videocdn.model.VCDNSeasonTranslation;
import dkc.video.services.videocdn.model.Vid;

import io.reactivex.k_2;
import io.reactivex.n_2;
import io.reactivex.y.g_2;
import io.reactivex.y.h_2;

import log.util.ErrorLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.t;

import retrofit2.w.f;
import retrofit2.w.i_2;
import retrofit2.w.s;
import retrofit2.w.x;
import retrofit2.w.y;

public class VideoCDNService {
    public static String apiDomain = "";

    private static String referer = "";

    static String apiToken = "";

    private final VideoCDNClient httpClient = new VideoCDNClient();

    public static void init(Context context) {
        if (context == null) return;
        apiToken = AppConfig.getString(context, "", "");
        apiDomain = AppSettings.getSourceUrlOrDefault(context, "", apiDomain);
    }

    static String getBaseUrl() {
        return "https://" + apiDomain + "/";
    }

    private k_2<Short> searchAnyId(String kinopoiskId, String imdbId, String worldArtId) {
        return searchByKinopoisk(kinopoiskId)
                .r0(searchByImdb(imdbId))
                .r0(searchByWorldArt(worldArtId))
                .L(new g_2<SearchResponse<Short>, n_2<Short>>() {
                    @Override
                    public n_2<Short> apply(SearchResponse<Short> res) throws Exception {
                        if (res != null && res.data != null) {
                            return k_2.R(res.data);
                        }
                        return k_2.E();
                    }
                })
                .b0(k_2.E())
                .H(new h_2<Short>() {
                    @Override
                    public boolean c(Short show) throws Exception {
                        return show != null && !TextUtils.isEmpty(show.iframe_src);
                    }
                });
    }

    private k_2<SearchResponse<Short>> searchByImdb(String imdbId) {
        if (TextUtils.isEmpty(imdbId)) {
            return k_2.E();
        }
        return httpClient.getSearchClient()
                .b(Api.class)
                .searchByImdbId(imdbId, "api");
    }

    private k_2<SearchResponse<Short>> searchByKinopoisk(String kinopoiskId) {
        if (!KPUrlUtils.isValidFilmId(kinopoiskId)) {
            return k_2.E();
        }
        return httpClient.getSearchClient()
                .b(Api.class)
                .searchByKpId(kinopoiskId, "api");
    }

    private k_2<SearchResponse<Short>> searchByWorldArt(String worldArtId) {
        if (TextUtils.isEmpty(worldArtId)) {
            return k_2.E();
        }
        return httpClient.getSearchClient()
                .b(Api.class)
                .searchByWAId(worldArtId, "api");
    }

    public k_2<Video> getVideos(String kinopoiskId, String imdbId, String worldArtId, boolean source) {
        return searchAnyId(kinopoiskId, imdbId, worldArtId)
                .L(new g_2<Short, n_2<Movie>>() {
                    @Override
                    public n_2<Movie> apply(Short show) throws Exception {
                        String type = show.getVideoType();
                        if (TextUtils.isEmpty(type)) return k_2.E();
                        if (!type.endsWith("")) type = type + "";
                        return httpClient.getSearchClient()
                                .b(Api.class)
                                .videoDetails(type, show.id, "api")
                                .L(new g_2<SearchResponse<Movie>, n_2<Movie>>() {
                                    @Override
                                    public n_2<Movie> apply(SearchResponse<Movie> res) throws Exception {
                                        if (res != null && res.data != null) {
                                            return k_2.R(res.data);
                                        }
                                        return k_2.E();
                                    }
                                });
                    }
                })
                .L(new MovieVideoMapper(this, source));
    }

    public n_2<Episode> loadEpisodeStreams(final VCDNSeasonTranslation season, final List<Episode> episodes, final boolean source) {
        String url = VideoUtils.normalizeUrl(season.getIframe());
        if (TextUtils.isEmpty(url)) {
            return k_2.E();
        }
        // Every episode without streams gets the embedded player as a fallback
        for (Episode e : episodes) {
            if (e.getStreams().size() == 0) {
                EmbedVideoStream stream = buildEmbedStream(url, null, e.getSeason(), e.getEpisode());
                if (stream != null) {
                    e.getStreams().add(stream);
                }
            }
        }
        return fetchShowIframe(t.r(url))
                .L(new g_2<IframeResponse, n_2<Episode>>() {
                    @Override
                    public n_2<Episode> apply(IframeResponse res) throws Exception {
                        if (res.episodes != null) {
                            for (Episode e : episodes) {
                                for (IframeSource i : res.episodes) {
                                    if (i.season == e.getSeason() && i.episode == e.getEpisode()) {
                                        List<VideoStream> streams = parseStreams(i.files, source);
                                        if (streams.size() > 0) {
                                            e.setStreams(streams);
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        return k_2.R(episodes);
                    }
                }).b0(k_2.R(episodes));
    }

    public k_2<SeasonTranslation> getSeasonTranslations(String kinopoiskId, String imdbId, String worldArtId, final int season) {
        return searchAnyId(kinopoiskId, imdbId, worldArtId)
                .L(new g_2<Short, n_2<Movie>>() {
                    @Override
                    public n_2<Movie> apply(Short show) throws Exception {
                        String type = show.getVideoType();
                        if (TextUtils.isEmpty(type)) return k_2.E();
                        if (!type.endsWith("")) type = type + "";
                        return httpClient.getSearchClient()
                                .b(Api.class)
                                .videoDetails(type, show.id, "api")
                                .L(new g_2<SearchResponse<Movie>, n_2<Movie>>() {
                                    @Override
                                    public n_2<Movie> apply(SearchResponse<Movie> res) throws Exception {
                                        if (res != null && res.data != null) {
                                            return k_2.R(res.data);
                                        }
                                        return k_2.E();
                                    }
                                });
                    }
                })
                .L(new g_2<Movie, n_2<SeasonTranslation>>() {
                    @Override
                    public n_2<SeasonTranslation> apply(Movie movie) throws Exception {
                        return k_2.R(buildSeasonTranslations(movie, season))
                                .V(new g_2() {
                                    @Override
                                    public Object apply(final Object value) throws Exception {
                                        VCDNSeasonTranslation s = (VCDNSeasonTranslation) value;
                                        toSeasonTranslation(s);
                                        return s;
                                    }

                                    public SeasonTranslation toSeasonTranslation(VCDNSeasonTranslation s) throws Exception {
                                        return s;
                                    }
                                });
                    }
                });
    }

    private List<VCDNSeasonTranslation> buildSeasonTranslations(Movie movie, int season) {
        List<VCDNSeasonTranslation> items = new ArrayList<>();
        if (movie == null || movie.episodes == null) {
            return items;
        }
        VCDNSeasonTranslation item = null;
        for (Movie.Episode e : movie.episodes) {
            if (e.season_num != season || e.media == null) continue;
            int episode = e.getEpisodeNum();
            if (episode <= 0) continue;
            for (Movie.Media media : e.media) {
                if (media.translation == null) continue;
                String id = String.format("", season, movie.id, media.translation_id);
                item = null;
                for (VCDNSeasonTranslation i : items) {
                    if (i.getId().equalsIgnoreCase(id)) {
                        item = i;
                        break;
                    }
                }
                if (item == null) {
                    item = new VCDNSeasonTranslation();
                    item.setIframe(media.translation.iframe_src);
                    item.setSeason(season);
                    item.setId(id);
                    item.setTitle(media.translation.short_title);
                    item.setLanguageId(2);
                    item.setShowId(movie.id);
                    if (VideoUtils.isUkrainian(media.translation.title.toLowerCase()))
                        item.setLanguageId(1);
                    else if (VideoUtils.isEnglish(media.translation.title.toLowerCase())) {
                        item.setLanguageId(3);
                    }
                    items.add(item);
                }
                boolean alreadyExists = false;
                for (Video v : item.getEpisodes()) {
                    if (v instanceof Episode) {
                        if (((Episode) v).getEpisode() == episode) {
                            alreadyExists = true;
                            break;
                        }
                    }
                }
                if (alreadyExists) continue;

                VCDNEpisode episodeVideo = new VCDNEpisode();
                episodeVideo.setEpisode(episode);
                episodeVideo.setSeason(season);
                episodeVideo.setTranslationId(id);
                episodeVideo.setId(String.format("", id, season, episode));
                episodeVideo.setIframe(media.path);
                List<String> titles = new ArrayList<>();
                if (!TextUtils.isEmpty(e.ru_title) && !titles.contains(e.ru_title)) {
                    titles.add(e.ru_title);
                }
                if (!TextUtils.isEmpty(e.en_title) && !titles.contains(e.en_title)) {
                    titles.add(e.en_title);
                }
                if (!TextUtils.isEmpty(e.orig_title) && !titles.contains(e.orig_title)) {
                    titles.add(e.orig_title);
                }
                episodeVideo.setTitle(TextUtils.join(" / ", titles));

                item.getEpisodes().add(episodeVideo);
                item.setTotalEpisodes(item.getEpisodes().size());
            }
        }
        return items;
    }

    private static List<VideoStream> parseStreams(String files, boolean source) {
        List<VideoStream> items = PlayerJSUtils.parseStreams(files);
        return StreamSelector.selectStreams(items, StreamSelector.MODE_SET_QUALITY);
    }

    final k_2<List<VideoStream>> resolveMediaStreams(final Movie.Media media, final t mediaUrl, final boolean source) {
        return fetchMovieIframe(mediaUrl)
                .L(new g_2<Vid, n_2<List<VideoStream>>>() {
                    @Override
                    public n_2<List<VideoStream>> apply(Vid data) throws Exception {
                        if (data != null && !TextUtils.isEmpty(data.files)) {
                            return k_2.T(parseStreams(data.files, source));
                        } else {
                            return k_2.E();
                        }
                    }
                })
                .H(new h_2<List<VideoStream>>() {
                    @Override
                    public boolean c(List<VideoStream> list) throws Exception {
                        return list.size() > 0;
                    }
                })
                .b0(k_2.E())
                .r0(k_2.Q(new Callable<List<VideoStream>>() {
                    @Override
                    public List<VideoStream> call() throws Exception {
                        String label = "";
                        if (media.max_quality > 0) {
                            label = String.format("", media.max_quality);
                        }
                        if (!TextUtils.isEmpty(media.source_quality)) {
                            if (TextUtils.isEmpty(label)) {
                                label = media.source_quality;
                            } else {
                                label = String.format("", media.source_quality, label);
                            }
                        }
                        EmbedVideoStream stream = buildEmbedStream(mediaUrl.toString(), label, 0, 0);
                        List<VideoStream> streams = new ArrayList<>();
                        if (stream != null) streams.add(stream);
                        return streams;
                    }
                }));
    }

    private static EmbedVideoStream buildEmbedStream(String url, String label, int season, int episode) {
        t parsed = t.r(url);
        if (parsed != null) {
            t.a builder = parsed.p();
            builder.z("title", "1");
            builder.z("nocontrol", "1");
            if (season > 0) {
                builder.z("season", Integer.toString(season));
            }
            if (episode > 0) {
                builder.z("episode", Integer.toString(episode));
            }

            parsed = builder.d();
            EmbedVideoStream stream = new EmbedVideoStream(parsed.toString());
            if (!TextUtils.isEmpty(label)) {
                stream.setQualityLabel(label);
            }
            return stream;
        }
        return null;
    }

    private k_2<Vid> fetchMovieIframe(t url) {
        return httpClient.getIframeClient()
                .b(Api.class)
                .movieIframe(VideoUtils.buildHttpUrl(url.toString(), apiDomain), UserAgent.Companion.getEmbedUserAgent(), referer)
                .H(new h_2<Vid>() {
                    @Override
                    public boolean c(Vid vid) throws Exception {
                        return !TextUtils.isEmpty(vid.files);
                    }
                })
                .b0(k_2.E());
    }

    private k_2<IframeResponse> fetchShowIframe(t url) {
        return httpClient.getIframeClient()
                .b(Api.class)
                .showIframe(VideoUtils.buildHttpUrl(url.toString(), apiDomain), UserAgent.Companion.getEmbedUserAgent(), referer)
                .H(new h_2<IframeResponse>() {
                    @Override
                    public boolean c(IframeResponse res) throws Exception {
                        return res.episodes != null && res.episodes.size() > 0;
                    }
                })
                .c0(new g_2<Throwable, n_2<? extends IframeResponse>>() {
                    @Override
                    public n_2<? extends IframeResponse> apply(Throwable error) throws Exception {
                        ErrorLogger.e(error);
                        return k_2.E();
                    }
                });
    }

    public interface Api {
        @f("short")
        k_2<SearchResponse<Short>> searchByImdbId(@retrofit2.w.t("imdb_id") String imdbId, @x String flag);

        @f("short")
        k_2<SearchResponse<Short>> searchByKpId(@retrofit2.w.t("kinopoisk_id") String kinopoiskId, @x String flag);

        @f("short")
        k_2<SearchResponse<Short>> searchByWAId(@retrofit2.w.t("world_art_id") String worldArtId, @x String flag);

        @f("{method}")
        k_2<SearchResponse<Movie>> videoDetails(@s("method") String method, @retrofit2.w.t("id") String showId, @x String flag);

        @f
        k_2<Vid> movieIframe(@y t url, @i_2("User-Agent") String userAgent, @i_2("Referer") String referer);

        @f
        k_2<IframeResponse> showIframe(@y t url, @i_2("User-Agent") String userAgent, @i_2("Referer") String referer);
    }
}
