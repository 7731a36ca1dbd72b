/*
 * Looks up a title by film id on the info server and turns each returned entry into a Video or a
 * SeasonTranslation with per-episode iframe URLs. To load streams, it fetches the iframe page
 * through the video-host client and reads the HLS address from the parsed player config. When the
 * direct load gives nothing and useProxy is set, it retries through the web proxy, then hands the
 * playlist to M3U8Api and fills in missing qualities. The static host is shared by all instances
 * and by HdvblApiProvider, so initHost should run before requests are built. Most lookup and load
 * errors are turned into empty results rather than failures.
 */
package dkc.video.services.hdvbl;

import android.content.Context;
import android.text.TextUtils;

import app.settings.AppSettings;
import app.video.network.UserAgent;
import dkc.video.services.VideoUtils;
import dkc.video.services.entities.Episode;
import dkc.video.services.entities.SeasonTranslation;
import dkc.video.services.entities.Video;
import dkc.video.services.entities.VideoStream;
import dkc.video.services.hdvbl.model.HdvblEpisode;
import dkc.video.services.hdvbl.model.HdvblSeasonTranslation;
import dkc.video.services.hdvbl.model.HdvblVideo;
import dkc.video.services.hdvbl.model.Movie;
import dkc.video.services.hdvbl.model.Vid;
import dkc.video.services.kp.KPUrlUtils;
import dkc.video.services.m3u8.HLSVideoStream;
import dkc.video.services.m3u8.M3U8Api;
import dkc.video.services.webproxy.WebProxyFacade;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;
import retrofit2.http.Url;

public class HdvblService {

    /**
     * Sent as the Referer of every iframe request; it is built once per process from the clock at
     * class load, so it differs between runs but stays fixed within one.
     */
    private static String filmBaseUrl = "https://vid" + Long.toString(System.currentTimeMillis()) + ".co/film/";

    /**
     * Group 1 takes everything before the last two dot-ended labels: for cdn7.node. group 1 is
     * cdn7 and group 2 is node; for a.b.c. the greedy group 1 backtracks to a.b, leaving c for
     * group 2.
     */
    private final static Pattern hostPattern = Pattern.compile("([a-zA-Z0-9-_\\.]+)\\.([a-zA-Z0-9-_]+)\\.", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

    /**
     * Public and mutable; initHost replaces it, and getHostUrl, createVidRetrofit, the playlist
     * Referer and the iframe URL resolution all read it at call time, so a change affects only
     * later requests.
     */
    public static String host = "vidMLS.vb17103elmerwatson.pw";

    private final HdvblApiProvider apiProvider;
    private final M3U8Api m3u8Api;

    /**
     * Each instance owns one client provider and one playlist loader that all its loads reuse.
     */
    public HdvblService() {
        apiProvider = new HdvblApiProvider();
        m3u8Api = new M3U8Api(true);
    }

    /**
     * Sets quality in place only where it is 0, skipping HLS streams flagged auto, by reading a
     * number from the URL; a URL giving 0 or less leaves the stream at 0. The same list is
     * returned, or null for null input.
     */
    public static List<VideoStream> detectQuality(List<VideoStream> streams) {
        if (streams != null) {
            for (VideoStream s : streams) {
                if (s.getQuality() == 0) {
                    if (!(s instanceof HLSVideoStream) || !((HLSVideoStream) s).isAuto()) {
                        int q = VideoUtils.getQualityFromUrl(s.getUrl());
                        if (q > 0) {
                            s.setQuality(q);
                        }
                    }
                }
            }
        }

        return streams;
    }

    /**
     * Emits the stream list for an iframe, or nothing. The direct load runs first; only when it
     * completes empty and useProxy is set is the same URL loaded again through the web proxy. Any
     * error while resolving or loading the playlist ends empty, and found streams then get their
     * quality filled in.
     */
    private Observable<List<VideoStream>> loadStreams(HttpUrl url, boolean useProxy) {
        if (url == null) return Observable.empty();

        return
                loadVid(url)
                        .switchIfEmpty(
                                useProxy ?
                                        loadVid(WebProxyFacade.wrapWithProxy(url.toString()))
                                        : Observable.empty()
                        )
                        .flatMap(new Function<Vid, ObservableSource<List<VideoStream>>>() {
                            @Override
                            public ObservableSource<List<VideoStream>> apply(Vid vid) throws Exception {
                                if (vid != null && !TextUtils.isEmpty(vid.hls)) {
                                    // The HLS value may be relative, so it is resolved against the
                                    // iframe URL; resolve returns null when the result is not a
                                    // valid http or https URL.
                                    HttpUrl res = url.resolve(vid.hls);
                                    if (res == null) return Observable.empty();
                                    // Host ending with a dot: keep its leading part and append the iframe's host
                                    if (res.host().endsWith(".")) {
                                        Matcher m = hostPattern.matcher(res.host());
                                        if (m.find()) {
                                            HttpUrl.Builder b = res.newBuilder();
                                            // Example: with iframe host vid.example.com and HLS
                                            // host cdn7.node., group 1 is cdn7, so the stream host
                                            // becomes cdn7.vid.example.com.
                                            b.host(m.group(1) + "." + url.host());
                                            res = b.build();
                                        }
                                    }
                                    Map<String, String> headers = new HashMap<>();
                                    // The playlist request carries the current host root as
                                    // Referer, not the iframe URL.
                                    headers.put("Referer", getHostUrl());
                                    return m3u8Api.loadStreams(res.toString(), headers);
                                }
                                return Observable.empty();
                            }
                        })
                        .onErrorResumeNext(Observable.empty())
                        .map(new Function<List<VideoStream>, List<VideoStream>>() {
                            @Override
                            public List<VideoStream> apply(List<VideoStream> videoStreams) {
                                return detectQuality(videoStreams);
                            }
                        });
    }

    /**
     * Fetches the iframe page, which the video client's converter turns into a Vid; a Vid without
     * an HLS value and any request error both end empty, so the switchIfEmpty in loadStreams
     * covers both.
     */
    private Observable<Vid> loadVid(HttpUrl url) {
        if (url == null) return Observable.empty();
        // The full iframe URL goes in through @Url, which Retrofit uses in place of the client's
        // base URL.
        return apiProvider.createVidRetrofit()
                .create(Api.class)
                .iframe(url, UserAgent.DEFAULT.getValue(), filmBaseUrl)
                .filter(new Predicate<Vid>() {
                    @Override
                    public boolean test(Vid vid) throws Exception {
                        return !TextUtils.isEmpty(vid.hls);
                    }
                })
                .onErrorResumeNext(Observable.empty());
    }


    /**
     * Maps one search entry to a Video with source id 20 and language 2 by default; a quality
     * starting with '4' is kept out of the subtitle. A translator equal to субтитры (ignoring
     * case) sets the title Оригинал and language 3, and any other translator becomes the title. A
     * Ukrainian translator then sets language 1, even after the subtitle case. The id is 20_ plus
     * the token, so token abc gives 20_abc.
     */
    private Video toVideo(Movie movie) {
        HdvblVideo video = new HdvblVideo();
        video.setSourceId(20);
        video.setTitle(movie.title_ru);
        if (!TextUtils.isEmpty(movie.quality) && movie.quality.charAt(0) != '4')
            video.setSubtitle(movie.quality);

        video.setLanguageId(2);
        video.setVidToken(movie.token);
        video.setIframe(movie.iframe_url);

        if (movie.translator != null) {
            if (movie.translator.toLowerCase().equalsIgnoreCase("субтитры")) {
                video.setTitle("Оригинал");
                video.setLanguageId(3);
            } else {
                video.setTitle(movie.translator);
            }
            if (VideoUtils.isUkrainian(movie.translator.toLowerCase())) video.setLanguageId(1);
        }

        video.setId(Integer.toString(20) + "_" + movie.token);
        return video;
    }

    public static String getHostUrl() {
        return "https://" + host + "/";
    }

    /**
     * Emits each search result for a valid film id one at a time. An invalid id, a null list or a
     * request error gives an empty stream. Entries without an iframe URL are dropped, so callers
     * can rely on iframe_url being non-empty.
     */
    private Observable<Movie> findMoviesByKpId(String kpId) {
        if (!KPUrlUtils.isValidFilmId(kpId))
            return Observable.empty();
        return
                apiProvider.createInfoRetrofit()
                        .create(Api.class)
                        .videosByKpId(kpId)
                        .flatMap(new Function<List<Movie>, ObservableSource<Movie>>() {
                            @Override
                            public ObservableSource<Movie> apply(List<Movie> s) throws Exception {
                                return s != null ? Observable.fromIterable(s) : Observable.empty();
                            }
                        })
                        .onErrorResumeNext(Observable.empty())
                        .filter(new Predicate<Movie>() {
                            @Override
                            public boolean test(Movie m) throws Exception {
                                return m != null && !TextUtils.isEmpty(m.iframe_url);
                            }
                        });
    }

    /**
     * Reads the configured host, falling back to the current one, lowercases it, then replaces
     * each mls with the current time in milliseconds, so vidmls.x.pw at time 1000 becomes
     * vid1000.x.pw. Lowercasing first lets uppercase placeholders match too. A null context leaves
     * host unchanged.
     */
    public static void initHost(Context context) {
        if (context == null) return;
        host = AppSettings.getSourceUrlOrDefault(context, "hdvbl", host).toLowerCase();
        host = host.replace("mls", Long.toString(System.currentTimeMillis()));
    }

    /**
     * Loads streams for an already built episode and emits that same object with its streams set.
     * It emits nothing when the episode or its iframe is missing, the normalized URL does not
     * parse, or the stream load ends empty.
     */
    public Observable<Episode> getEpisode(final HdvblEpisode episode, final boolean useProxy) {
        if (episode != null && !TextUtils.isEmpty(episode.getIframe())) {
            HttpUrl iframe = HttpUrl.parse(VideoUtils.normalizeUrl(episode.getIframe()));
            if (iframe != null) {
                return loadStreams(iframe, useProxy)
                        .map(new Function<List<VideoStream>, Episode>() {
                            @Override
                            public Episode apply(List<VideoStream> videoStreams) throws Exception{
                                // The caller's episode is changed in place, not copied.
                                episode.setStreams(videoStreams);
                                return episode;
                            }
                        });
            }
        }
        return Observable.empty();
    }

    /**
     * For each search entry, takes the first season block with the requested number and a non-null
     * episode list and builds one translation from it, so there is at most one emission per entry.
     * The entry token becomes the translation id, and each episode gets the base iframe plus s and
     * e query parameters.
     */
    public Observable<SeasonTranslation> getSeasonTranslation(final String showId, final int season) {
        return findMoviesByKpId(showId)
                .flatMap(new Function<Movie, ObservableSource<SeasonTranslation>>() {
                    @Override
                    public ObservableSource<SeasonTranslation> apply(final Movie movie) throws Exception {
                        // Relative iframe URLs are resolved against the current host; an
                        // unparsable result skips the entry.
                        HttpUrl iframe = HttpUrl.parse(VideoUtils.resolveUrl(movie.iframe_url, host));
                        if (iframe != null && movie.serial_episodes != null) {
                            for (Movie.Season s : movie.serial_episodes) {
                                if (s.season_number == season && s.episodes != null) {
                                    final HdvblSeasonTranslation st = new HdvblSeasonTranslation();
                                    st.setIframe(iframe.toString());
                                    st.setSeason(season);
                                    st.setToken(movie.token);
                                    st.setShowId(showId);
                                    st.setLanguageId(2);
                                    if(!TextUtils.isEmpty(movie.quality) && movie.quality.charAt(0) != '4')
                                        st.setSubtitle(movie.quality);

                                    if (movie.translator != null) {
                                        st.setTitle(movie.translator);
                                        // Here the title is first set from the translator and only
                                        // then replaced for subtitles; a Ukrainian translator
                                        // still overrides the language afterwards.
                                        if (st.getTitle().toLowerCase().equalsIgnoreCase("субтитры")) {
                                            st.setTitle("Оригинал");
                                            st.setLanguageId(3);
                                        }
                                        if (VideoUtils.isUkrainian(movie.translator.toLowerCase())) st.setLanguageId(1);
                                    }

                                    st.setId(movie.token);
                                    HttpUrl baseIframe = HttpUrl.parse(VideoUtils.resolveUrl(movie.iframe_url, host));
                                    if (baseIframe != null) {
                                        for (int episodeNumber : s.episodes) {
                                            HttpUrl.Builder b = baseIframe.newBuilder();
                                            b.addQueryParameter("s", Integer.toString(season));
                                            b.addQueryParameter("e", Integer.toString(episodeNumber));
                                            HttpUrl iframe2 = b.build();
                                            HdvblEpisode episode = new HdvblEpisode();
                                            episode.setVidToken(movie.token);
                                            episode.setEpisode(episodeNumber);
                                            episode.setSeason(season);
                                            episode.setTranslationId(st.getId());
                                            // With token abc, season 2 and episode 5 the id is
                                            // abc_2_5.
                                            episode.setId(String.format("%s_%d_%s", st.getId(), season, episodeNumber));
                                            // Episodes copy the translation's final language id,
                                            // which is why they are built after the language rules
                                            // above.
                                            episode.setLanguageId(st.getLanguageId());
                                            episode.setIframe(iframe2.toString());
                                            st.getEpisodes().add(episode);
                                        }
                                    }
                                    // The count is taken after the loop, so it is 0 when the base
                                    // iframe does not parse.
                                    st.setTotalEpisodes(st.getEpisodes().size());
                                    // Returns on the first matching block, so a later block with
                                    // the same season number in the same entry is ignored.
                                    return Observable.just(st);
                                }
                            }
                        }
                        return Observable.empty();
                    }
                });
    }

    /**
     * Each search entry with a resolvable iframe becomes a Video once its stream load emits.
     * Entries whose load ends empty emit nothing, so there may be fewer videos than entries.
     */
    public Observable<Video> getVideo(String kpId, final boolean useProxy) {
        return findMoviesByKpId(kpId)
                .flatMap(new Function<Movie, Observable<Video>>() {
                    @Override
                    public Observable<Video> apply(final Movie m) throws Exception {
                        HttpUrl iframe = HttpUrl.parse(VideoUtils.resolveUrl(m.iframe_url, host));
                        if (iframe != null) {
                            return loadStreams(iframe, useProxy)
                                    .map(new Function<List<VideoStream>, Video>() {
                                        @Override
                                        public Video apply(List<VideoStream> videoStreams) throws Exception {
                                            // A fresh Video is built for each emitted stream list
                                            // rather than shared.
                                            Video video = toVideo(m);
                                            video.setStreams(videoStreams);
                                            return video;
                                        }
                                    });
                        }
                        return Observable.empty();
                    }
                });
    }

    /**
     * The two search calls are relative to the info base URL. The iframe call takes an absolute
     * URL and relies on the video client's converter to parse the HTML into a Vid.
     */
    public interface Api {
        @GET("search")
        Observable<List<Movie>> videosByKpId(@Query("id_kp") String kpId);

        @GET("search")
        Observable<List<Movie>> videosByTitle(@Query("title") String title);

        @GET
        Observable<Vid> iframe(@Url HttpUrl iframe, @Header("User-Agent") String userAgent, @Header("Referer") String referrer);

    }

}
