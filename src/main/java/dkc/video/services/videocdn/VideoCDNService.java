/*
 * Looks up titles on the VideoCDN API by Kinopoisk, IMDb or World Art id and turns the hits into
 * playable Videos or per-season translations. The search tries the ids in that order, moving on
 * only when a lookup gives nothing, and then fetches detail records for each hit using its video
 * type. getVideos maps each record through the MovieVideoMapper chain, which calls back into
 * resolveMediaStreams. getSeasonTranslations instead groups the records into VCDNSeasonTranslation
 * items, whose episodes get streams later from loadEpisodeStreams. The static token and domain set
 * by init are shared with ApiInterceptor and VideoCDNClient, so init should run before the first
 * request.
 */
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

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import logging.core.ErrorLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.HttpUrl;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Tag;
import retrofit2.http.Url;

public class VideoCDNService {
    public static String apiDomain = "";

    /**
     * Sent as the Referer header on both iframe requests.
     */
    private static String referer = "";

    /**
     * Package-visible so ApiInterceptor can read it. While it is empty, no token is appended.
     */
    static String apiToken = "";

    /**
     * One client per service instance. Every API call below asks it for a Retrofit again.
     */
    private final VideoCDNClient httpClient = new VideoCDNClient();

    /**
     * A null context leaves the current token and domain unchanged. Because both fields are
     * static, one call configures every service instance and the interceptor.
     */
    public static void init(Context context) {
        if (context == null) return;
        apiToken = AppConfig.getString(context, "", "");
        apiDomain = AppSettings.getSourceUrlOrDefault(context, "", apiDomain);
    }

    static String getBaseUrl() {
        return "https://" + apiDomain + "/";
    }

    /**
     * A lookup whose id is missing or invalid returns empty, and switchIfEmpty moves to the next
     * id only while nothing has been emitted. A response with an empty data list still counts as a
     * result, so it stops the fallthrough yet yields no hits. An error anywhere ends the whole
     * search with no results instead of trying the remaining ids, because onErrorResumeNext sits
     * after all three lookups. Hits without an iframe_src are dropped.
     */
    private Observable<Short> searchAnyId(String kinopoiskId, String imdbId, String worldArtId) {
        return searchByKinopoisk(kinopoiskId)
                .switchIfEmpty(searchByImdb(imdbId))
                .switchIfEmpty(searchByWorldArt(worldArtId))
                .flatMap(new Function<SearchResponse<Short>, ObservableSource<Short>>() {
                    @Override
                    public ObservableSource<Short> apply(SearchResponse<Short> res) throws Exception {
                        // A null response or data list gives no items rather than an error.
                        if (res != null && res.data != null) {
                            return Observable.fromIterable(res.data);
                        }
                        return Observable.empty();
                    }
                })
                .onErrorResumeNext(Observable.empty())
                .filter(new Predicate<Short>() {
                    @Override
                    public boolean test(Short show) throws Exception {
                        return show != null && !TextUtils.isEmpty(show.iframe_src);
                    }
                });
    }

    private Observable<SearchResponse<Short>> searchByImdb(String imdbId) {
        if (TextUtils.isEmpty(imdbId)) {
            return Observable.empty();
        }
        // The "api" tag is what makes ApiInterceptor append the token to this request.
        return httpClient.getSearchClient()
                .create(Api.class)
                .searchByImdbId(imdbId, "api");
    }

    private Observable<SearchResponse<Short>> searchByKinopoisk(String kinopoiskId) {
        // The Kinopoisk id is validated by KPUrlUtils rather than only checked for emptiness.
        if (!KPUrlUtils.isValidFilmId(kinopoiskId)) {
            return Observable.empty();
        }
        return httpClient.getSearchClient()
                .create(Api.class)
                .searchByKpId(kinopoiskId, "api");
    }

    private Observable<SearchResponse<Short>> searchByWorldArt(String worldArtId) {
        if (TextUtils.isEmpty(worldArtId)) {
            return Observable.empty();
        }
        return httpClient.getSearchClient()
                .create(Api.class)
                .searchByWAId(worldArtId, "api");
    }

    /**
     * Each search hit is turned into detail records by videoDetails, with the hit's video type as
     * the request path. Each record then becomes Videos through MovieVideoMapper, which passes
     * source down to resolveMediaStreams. Unlike the search, errors from the detail request reach
     * the subscriber.
     */
    public Observable<Video> getVideos(String kinopoiskId, String imdbId, String worldArtId, boolean source) {
        return searchAnyId(kinopoiskId, imdbId, worldArtId)
                .flatMap(new Function<Short, ObservableSource<Movie>>() {
                    @Override
                    public ObservableSource<Movie> apply(Short show) throws Exception {
                        String type = show.getVideoType();
                        // A hit with no type is skipped, because the type is the path of the
                        // detail request.
                        if (TextUtils.isEmpty(type)) return Observable.empty();
                        if (!type.endsWith("")) type = type + "";
                        return httpClient.getSearchClient()
                                .create(Api.class)
                                .videoDetails(type, show.id, "api")
                                .flatMap(new Function<SearchResponse<Movie>, ObservableSource<Movie>>() {
                                    @Override
                                    public ObservableSource<Movie> apply(SearchResponse<Movie> res) throws Exception {
                                        if (res != null && res.data != null) {
                                            return Observable.fromIterable(res.data);
                                        }
                                        return Observable.empty();
                                    }
                                });
                    }
                })
                .flatMap(new MovieVideoMapper(this, source));
    }

    /**
     * Works in two passes and changes the caller's episodes in place. First, each episode with no
     * streams gets an embed stream of the season iframe, carrying its season and episode numbers.
     * Then the iframe page is fetched, and for each episode the first source with the same season
     * and episode replaces its streams when parsing yields at least one. The same episodes are
     * emitted whether sources are found, missing or fail to load.
     */
    public ObservableSource<Episode> loadEpisodeStreams(final VCDNSeasonTranslation season, final List<Episode> episodes, final boolean source) {
        String url = VideoUtils.normalizeUrl(season.getIframe());
        // An empty iframe URL returns nothing at all, not the episodes.
        if (TextUtils.isEmpty(url)) {
            return Observable.empty();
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
        return fetchShowIframe(HttpUrl.parse(url))
                .flatMap(new Function<IframeResponse, ObservableSource<Episode>>() {
                    @Override
                    public ObservableSource<Episode> apply(IframeResponse res) throws Exception {
                        if (res.sources != null) {
                            for (Episode e : episodes) {
                                for (IframeSource i : res.sources) {
                                    // Both numbers must match. The break makes the first matching
                                    // source win, and later duplicates for the same episode are
                                    // ignored.
                                    if (i.season == e.getSeason() && i.episode == e.getEpisode()) {
                                        List<VideoStream> streams = parseStreams(i.file, source);
                                        // When parsing yields nothing, the embed fallback from the
                                        // first pass stays in place.
                                        if (streams.size() > 0) {
                                            e.setStreams(streams);
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        return Observable.fromIterable(episodes);
                    }
                }).switchIfEmpty(Observable.fromIterable(episodes))
                .onErrorResumeNext(Observable.fromIterable(episodes));
    }

    /**
     * Runs the same search and detail steps as getVideos, then groups each record's episodes for
     * the requested season with buildSeasonTranslations. The map step returns each
     * VCDNSeasonTranslation unchanged, as its SeasonTranslation supertype.
     */
    public Observable<SeasonTranslation> getSeasonTranslations(String kinopoiskId, String imdbId, String worldArtId, final int season) {
        return searchAnyId(kinopoiskId, imdbId, worldArtId)
                .flatMap(new Function<Short, ObservableSource<Movie>>() {
                    @Override
                    public ObservableSource<Movie> apply(Short show) throws Exception {
                        String type = show.getVideoType();
                        if (TextUtils.isEmpty(type)) return Observable.empty();
                        if (!type.endsWith("")) type = type + "";
                        return httpClient.getSearchClient()
                                .create(Api.class)
                                .videoDetails(type, show.id, "api")
                                .flatMap(new Function<SearchResponse<Movie>, ObservableSource<Movie>>() {
                                    @Override
                                    public ObservableSource<Movie> apply(SearchResponse<Movie> res) throws Exception {
                                        if (res != null && res.data != null) {
                                            return Observable.fromIterable(res.data);
                                        }
                                        return Observable.empty();
                                    }
                                });
                    }
                })
                .flatMap(new Function<Movie, ObservableSource<SeasonTranslation>>() {
                    @Override
                    public ObservableSource<SeasonTranslation> apply(Movie movie) throws Exception {
                        return Observable.fromIterable(buildSeasonTranslations(movie, season))
                                .map(new Function<VCDNSeasonTranslation, SeasonTranslation>() {
                                    @Override
                                    public SeasonTranslation apply(final VCDNSeasonTranslation s) throws Exception {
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

    /**
     * Groups the season's media entries into VCDNSeasonTranslation items by matching their
     * computed id case-insensitively against the items built so far, using a linear scan. Each
     * item collects one VCDNEpisode per episode number. If two media entries for episode 3 land in
     * the same item, the first one builds the episode and the second is skipped.
     */
    private List<VCDNSeasonTranslation> buildSeasonTranslations(Movie movie, int season) {
        List<VCDNSeasonTranslation> items = new ArrayList<>();
        // A null movie or episode list gives an empty list, never null.
        if (movie == null || movie.episodes == null) {
            return items;
        }
        VCDNSeasonTranslation item = null;
        for (Movie.Episode e : movie.episodes) {
            // Only episodes of the requested season with a media list and a positive episode
            // number are used.
            if (e.season_num != season || e.media == null) continue;
            int episode = e.getEpisodeNum();
            if (episode <= 0) continue;
            for (Movie.Media media : e.media) {
                if (media.translation == null) continue;
                String id = String.format("", season, movie.id, media.translation_id);
                // Reset for each media entry so a match from the previous entry cannot leak into
                // this one.
                item = null;
                for (VCDNSeasonTranslation i : items) {
                    if (i.getId().equalsIgnoreCase(id)) {
                        item = i;
                        break;
                    }
                }
                if (item == null) {
                    // The first media entry seen for an item sets its iframe, short_title and
                    // language. Later entries of the same item only add episodes.
                    item = new VCDNSeasonTranslation();
                    item.setIframe(media.translation.iframe_src);
                    item.setSeason(season);
                    item.setId(id);
                    item.setTitle(media.translation.short_title);
                    item.setLanguageId(2);
                    item.setShowId(movie.id);
                    // The language is decided from the full title, while the item shows
                    // short_title. It follows the same rule as StreamsVideoMapper: default 2,
                    // Ukrainian 1 checked before English 3.
                    if (VideoUtils.isUkrainian(media.translation.title.toLowerCase()))
                        item.setLanguageId(1);
                    else if (VideoUtils.isEnglish(media.translation.title.toLowerCase())) {
                        item.setLanguageId(3);
                    }
                    items.add(item);
                }
                boolean alreadyExists = false;
                // Only Episode instances are compared. A number already present skips this media
                // entry entirely.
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
                // The episode's iframe is the media path, not the translation's iframe_src.
                episodeVideo.setIframe(media.path);
                // Titles are joined in ru, en, orig order with " / ", skipping empty ones and
                // exact duplicates. For example, ru "Pilot", en "Pilot" and orig "Le pilote" give
                // "Pilot / Le pilote".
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
                // Kept equal to the list size after each addition.
                item.setTotalEpisodes(item.getEpisodes().size());
            }
        }
        return items;
    }

    /**
     * Parses a PlayerJS file string into streams and filters them with StreamSelector in
     * MODE_SET_QUALITY.
     */
    private static List<VideoStream> parseStreams(String files, boolean source) {
        List<VideoStream> items = PlayerJSUtils.parseStreams(files);
        return StreamSelector.selectStreams(items, StreamSelector.MODE_SET_QUALITY);
    }

    /**
     * Emits one list. It holds the parsed iframe streams when there are any, otherwise a single
     * embed stream of the media URL, or nothing if that URL cannot be rebuilt. Errors and empty
     * results both reach the fallback, because onErrorResumeNext comes before switchIfEmpty. An
     * empty list that reaches StreamsVideoMapper produces no video.
     */
    final Observable<List<VideoStream>> resolveMediaStreams(final Movie.Media media, final HttpUrl mediaUrl, final boolean source) {
        return fetchMovieIframe(mediaUrl)
                .flatMap(new Function<Vid, ObservableSource<List<VideoStream>>>() {
                    @Override
                    public ObservableSource<List<VideoStream>> apply(Vid data) throws Exception {
                        if (data != null && !TextUtils.isEmpty(data.files)) {
                            return Observable.just(parseStreams(data.files, source));
                        } else {
                            return Observable.empty();
                        }
                    }
                })
                .filter(new Predicate<List<VideoStream>>() {
                    @Override
                    public boolean test(List<VideoStream> list) throws Exception {
                        return list.size() > 0;
                    }
                })
                .onErrorResumeNext(Observable.empty())
                .switchIfEmpty(Observable.fromCallable(new Callable<List<VideoStream>>() {
                    @Override
                    public List<VideoStream> call() throws Exception {
                        // When max_quality is not positive, the label is source_quality alone.
                        // With neither value set, the label stays empty and buildEmbedStream
                        // leaves the stream unlabeled.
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

    /**
     * Sets title=1 and nocontrol=1, replacing any existing values, since setQueryParameter is
     * used. Season and episode are added only when positive, so movies pass 0 and 0, while season
     * 2 episode 5 adds season=2 and episode=5. Returns null for a URL HttpUrl cannot parse, and
     * both callers check for that.
     */
    private static EmbedVideoStream buildEmbedStream(String url, String label, int season, int episode) {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed != null) {
            HttpUrl.Builder builder = parsed.newBuilder();
            builder.setQueryParameter("title", "1");
            builder.setQueryParameter("nocontrol", "1");
            if (season > 0) {
                builder.setQueryParameter("season", Integer.toString(season));
            }
            if (episode > 0) {
                builder.setQueryParameter("episode", Integer.toString(episode));
            }

            parsed = builder.build();
            EmbedVideoStream stream = new EmbedVideoStream(parsed.toString());
            if (!TextUtils.isEmpty(label)) {
                stream.setQualityLabel(label);
            }
            return stream;
        }
        return null;
    }

    /**
     * Requests the media page through the iframe client, which carries VideoCdnConverterFactory.
     * The URL goes through VideoUtils.buildHttpUrl with the current domain, and the browser
     * User-Agent and the referer are sent. Results without files and any error become an empty
     * stream, which lets resolveMediaStreams fall back to the embed stream.
     */
    private Observable<Vid> fetchMovieIframe(HttpUrl url) {
        return httpClient.getIframeClient()
                .create(Api.class)
                .movieIframe(VideoUtils.buildHttpUrl(url.toString(), apiDomain), UserAgent.BROWSER.getValue(), referer)
                .filter(new Predicate<Vid>() {
                    @Override
                    public boolean test(Vid vid) throws Exception {
                        return !TextUtils.isEmpty(vid.files);
                    }
                })
                .onErrorResumeNext(Observable.empty());
    }

    /**
     * Same request for show pages. Responses without sources are dropped, and errors are logged
     * through ErrorLogger before becoming an empty stream, whereas the movie request drops them
     * without logging.
     */
    private Observable<IframeResponse> fetchShowIframe(HttpUrl url) {
        return httpClient.getIframeClient()
                .create(Api.class)
                .showIframe(VideoUtils.buildHttpUrl(url.toString(), apiDomain), UserAgent.BROWSER.getValue(), referer)
                .filter(new Predicate<IframeResponse>() {
                    @Override
                    public boolean test(IframeResponse res) throws Exception {
                        return res.sources != null && res.sources.size() > 0;
                    }
                })
                .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends IframeResponse>>() {
                    @Override
                    public ObservableSource<? extends IframeResponse> apply(Throwable error) throws Exception {
                        ErrorLogger.e(error);
                        return Observable.empty();
                    }
                });
    }

    public interface Api {
        @GET("short")
        Observable<SearchResponse<Short>> searchByImdbId(@retrofit2.http.Query("imdb_id") String imdbId, @Tag String flag);

        @GET("short")
        Observable<SearchResponse<Short>> searchByKpId(@retrofit2.http.Query("kinopoisk_id") String kinopoiskId, @Tag String flag);

        @GET("short")
        Observable<SearchResponse<Short>> searchByWAId(@retrofit2.http.Query("world_art_id") String worldArtId, @Tag String flag);

        /**
         * The path segment is the hit's video type, so this one method serves every detail
         * endpoint.
         */
        @GET("{method}")
        Observable<SearchResponse<Movie>> videoDetails(@Path("method") String method, @retrofit2.http.Query("id") String showId, @Tag String flag);

        @GET
        Observable<Vid> movieIframe(@Url HttpUrl url, @Header("User-Agent") String userAgent, @Header("Referer") String referer);

        @GET
        Observable<IframeResponse> showIframe(@Url HttpUrl url, @Header("User-Agent") String userAgent, @Header("Referer") String referer);
    }
}
