/*
 * Finds a title on a remote video API by its kinopoisk id, falling back to its IMDb id, and turns
 * the results into playable Videos for movies or into SeasonTranslations with Episodes for series.
 * For movies, getVideos runs searchShows, then IframeResolver, VidToVideoMapper, buildVideos and
 * SeasonStreamResolver, whose mappers read fields from each other up the chain. For series,
 * getSeasonTranslations groups episodes by voice title, and resolveEpisode later rewrites one
 * episode's stream URLs for its translation's audio track. The hosts are static and shared by all
 * instances: updateHosts changes them, and ping calls it before pinging.
 */
package dkc.video.services.zombie;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import app.cache.StreamComparator;
import app.settings.AppSettings;
import logging.core.ErrorLogger;
import app.video.network.BaseApiClient;
import app.video.network.SafeHttpClient;
import app.video.network.UserAgent;
import dkc.video.services.VideoUtils;
import dkc.video.services.entities.DashVideoStream;
import dkc.video.services.entities.Episode;
import dkc.video.services.entities.SeasonTranslation;
import dkc.video.services.entities.Video;
import dkc.video.services.entities.VideoStream;
import dkc.video.services.kp.KPUrlUtils;
import dkc.video.services.m3u8.HLSVideoStream;
import dkc.video.services.m3u8.M3U8Playlist;
import dkc.video.services.zombie.model.EpisodeVid;
import dkc.video.services.zombie.model.FLEpisode;
import dkc.video.services.zombie.model.FRSeason;
import dkc.video.services.zombie.model.SearchResponse;
import dkc.video.services.zombie.model.Vid;
import dkc.video.services.zombie.model.ZDetails;
import dkc.video.services.zombie.model.ZEpisode;
import dkc.video.services.zombie.model.ZSeason;
import dkc.video.services.zombie.model.ZombiePlaylistConfig;
import dkc.video.services.zombie.model.ZombieSeasonTranslation;
import dkc.video.services.zombie.model.ZombieVideoStream;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;

import retrofit2.http.Header;
import retrofit2.http.Url;

public class ZombieService {

    /**
     * Base host for search and details requests and for resolving relative iframe URLs; it is
     * public and replaced by updateHosts.
     */
    public static String apiHost = "apiMLS.delivembed.cc";
    /**
     * Sent as the Referer base in every playlist and iframe request.
     */
    private static String siteHost = "zombie-film.com";
    /**
     * Host used by pingServer; replaced by updateHosts.
     */
    private static String pingHost = "ping.zcvh.net";

    /**
     * Matches an audio-only playlist name and captures its track number.
     */
    private static Pattern audioIndexPattern = Pattern.compile("index-a(\\d+).m3u8", Pattern.DOTALL);
    /**
     * Matches the video number in a combined video-audio name; addHigherQualityStream also swaps
     * its match for v1-a.
     */
    private static Pattern videoAudioPattern = Pattern.compile("v(\\d+)-a", Pattern.DOTALL);
    /**
     * Matches a video-only playlist name and captures its number.
     */
    private static Pattern videoIndexPattern = Pattern.compile("index-v(\\d+).m3u8", Pattern.DOTALL);
    /**
     * Matches a /tracks/<segment>/<name>.m3u8 tail made of lowercase letters, digits and hyphens;
     * rewriteStreamUrl replaces it as a whole.
     */
    private static Pattern tracksPathPattern = Pattern.compile("\\/tracks\\/[a-z0-9-]+\\/[a-z0-9-]+.m3u8", Pattern.DOTALL);
    /**
     * Matches an mp4/index-<name>.m3u8 tail, the other path form that rewriteStreamUrl
     * understands.
     */
    private static Pattern mp4PathPattern = Pattern.compile("mp4\\/index-[a-z0-9-]+.m3u8", Pattern.DOTALL);

    /**
     * Provides the Retrofit instances: getZombieApi for search and details, and getPlaylistApi for
     * playlists and iframes.
     */
    private final ZombieApi clientProvider = new ZombieApi();

    // The "mls" placeholder in the configured hosts is replaced with the current time in milliseconds
    public static void updateHosts(Context context) {
        // Without a context the current hosts stay as they are. Each host is lower-cased before
        // the placeholder is replaced, so an upper-case MLS placeholder matches too.
        if (context == null) return;
        apiHost = AppSettings.getSourceUrlOrDefault(context, "zombie", apiHost)
                .toLowerCase().replace("mls", Long.toString(System.currentTimeMillis()));
        pingHost = AppSettings.getSourceUrlOrDefault(context, "pnzm", pingHost)
                .toLowerCase().replace("mls", Long.toString(System.currentTimeMillis()));
    }

    public static String getSiteBaseUrl() {
        return "https://" + siteHost + "/";
    }

    /**
     * Base against which relative iframe URLs are resolved.
     */
    static String getApiBaseUrl() {
        return "https://" + apiHost + "/";
    }

    /**
     * For example, .../index-a2.m3u8 gives 2. An empty URL or no match gives 0, which callers
     * treat as no audio track. A digit run too long for an int makes parseInt throw.
     */
    static int parseAudioIndex(String url) {
        if (!TextUtils.isEmpty(url)) {
            Matcher matcher = audioIndexPattern.matcher(url);
            if (matcher.find()) {
                return Integer.parseInt(matcher.group(1));
            }
        }
        return 0;
    }

    /**
     * The combined form is tried first: index-v2-a1.m3u8 gives 2, index-v4.m3u8 gives 4 through
     * the second pattern, and anything else gives 0. Overlong digits make parseInt throw.
     */
    static int parseVideoIndex(String url) {
        if (!TextUtils.isEmpty(url)) {
            Matcher matcher = videoAudioPattern.matcher(url);
            if (matcher.find()) {
                return Integer.parseInt(matcher.group(1));
            }
            matcher = videoIndexPattern.matcher(url);
            if (matcher.find()) {
                return Integer.parseInt(matcher.group(1));
            }
        }
        return 0;
    }

    // Points the playlist path (or its "video" query parameter) at the given video and audio track indices
    static String rewriteStreamUrl(String url, int videoIndex, int audioIndex) {
        // A missing index on either side leaves nothing to point at, so the URL is returned as it
        // is.
        if (videoIndex <= 0 || audioIndex <= 0 || TextUtils.isEmpty(url)) return url;

        // An unparseable URL is also returned unchanged.
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) return url;

        // Locale.US keeps the digits ASCII. For example, video 2 and audio 3 give
        // /index-v2-a3.m3u8.
        String newPath = String.format(java.util.Locale.US, "/index-v%d-a%d.m3u8", videoIndex, audioIndex);
        String videoPath = httpUrl.queryParameter("video");
        // When the playable path sits in the video query parameter, only that value is rewritten.
        // A tracks tail is replaced whole, and an mp4 tail keeps its mp4 prefix, so
        // .../mp4/index-v1-a1.m3u8 becomes .../mp4/index-v2-a3.m3u8.
        if (!TextUtils.isEmpty(videoPath)) {
            Matcher matcher = tracksPathPattern.matcher(videoPath);
            if (matcher.find()) {
                videoPath = matcher.replaceFirst(newPath);
            } else {
                matcher = mp4PathPattern.matcher(videoPath);
                if (matcher.find()) {
                    videoPath = matcher.replaceFirst("mp4" + newPath);
                }
            }

            // The URL is rebuilt even when neither pattern matched; in that case the parameter is
            // set back to its unchanged value.
            HttpUrl.Builder builder = httpUrl.newBuilder();
            builder.setQueryParameter("video", videoPath);
            return builder.build().toString();
        } else {
            // The same replacement is applied to the whole URL string, so .../tracks/ab/cd.m3u8
            // becomes .../index-v2-a3.m3u8. With no match the input is returned.
            Matcher matcher = tracksPathPattern.matcher(url);
            if (matcher.find()) {
                url = matcher.replaceFirst(newPath);
            } else {
                matcher = mp4PathPattern.matcher(url);
                if (matcher.find()) {
                    url = matcher.replaceFirst("mp4" + newPath);
                }
            }
            return url;
        }
    }

    /**
     * Refreshes the hosts from settings first, so the ping goes to the configured host.
     */
    public static Single<Boolean> ping(Context context) {
        updateHosts(context);
        return pingServer();
    }

    /**
     * Never fails: a completed HEAD request gives true, and any error is logged and gives false.
     */
    private static Single<Boolean> pingServer() {
        BaseApiClient client = new SafeHttpClient();
        client.addInterceptor(new ZombieUserAgentInterceptor());
        // Each call creates a fresh client and adds the user-agent interceptor before Retrofit is
        // built.
        return client.buildRetrofit("https://" + pingHost + "/", null, 2)
                .create(Api.class)
                .ping()
                .doOnError(new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ErrorLogger.e(throwable);
                    }
                })
                .andThen(Single.just(Boolean.TRUE))
                .onErrorReturnItem(Boolean.FALSE);
    }

    /**
     * An id that fails validation gives an empty stream, which lets searchShows fall back to the
     * IMDb search.
     */
    private Observable<SearchResponse<dkc.video.services.zombie.model.Short>> searchByKinopoiskId(String kinopoiskId) {
        if (!KPUrlUtils.isValidFilmId(kinopoiskId)) {
            return Observable.empty();
        }
        return clientProvider.getZombieApi().create(Api.class)
                .searchByKpId(kinopoiskId);
    }

    private Observable<SearchResponse<dkc.video.services.zombie.model.Short>> searchByImdb(String imdbId) {
        if (TextUtils.isEmpty(imdbId)) {
            return Observable.empty();
        }
        // Strips the tt prefix, so tt0111161 becomes 0111161; only a non-empty, digits-only result
        // is searched.
        if (imdbId.startsWith("tt")) {
            imdbId = imdbId.replace("tt", "");
        }
        if (!TextUtils.isEmpty(imdbId) && TextUtils.isDigitsOnly(imdbId)) {
            return clientProvider.getZombieApi().create(Api.class)
                    .searchByImdbId(imdbId);
        }
        return Observable.empty();
    }

    /**
     * Emits each found show that has a non-empty iframe URL. The IMDb search is subscribed only
     * when the kinopoisk search emits nothing. Any search error ends the stream empty instead of
     * failing it.
     */
    private Observable<dkc.video.services.zombie.model.Short> searchShows(String kinopoiskId, String imdbId) {
        return searchByKinopoiskId(kinopoiskId)
                .switchIfEmpty(searchByImdb(imdbId))
                .flatMap(new Function<SearchResponse<dkc.video.services.zombie.model.Short>, ObservableSource<dkc.video.services.zombie.model.Short>>() {
                    @Override
                    public ObservableSource<dkc.video.services.zombie.model.Short> apply(final SearchResponse<dkc.video.services.zombie.model.Short> response) throws Exception {
                        if (response == null || response.results == null) return Observable.empty();
                        // The ping result is ignored; the ping only has to finish before the
                        // results are emitted.
                        return pingServer()
                                .onErrorReturnItem(Boolean.FALSE)
                                .flatMapObservable(new Function<Boolean, ObservableSource<? extends dkc.video.services.zombie.model.Short>>() {
                            @Override
                            public ObservableSource<? extends dkc.video.services.zombie.model.Short> apply(Boolean result) throws Exception {
                                return Observable.fromIterable(response.results);
                            }
                        });
                    }
                })
                .onErrorResumeNext(Observable.empty())
                .filter(new Predicate<dkc.video.services.zombie.model.Short>() {
                    @Override
                    public boolean test(dkc.video.services.zombie.model.Short item) throws Exception {
                        // Drops null shows and shows without an iframe URL, since every later step
                        // starts from that URL.
                        return item != null && !TextUtils.isEmpty(item.iframe_url);
                    }
                });
    }

    /**
     * Fetches and parses an m3u8 master with the default user agent and the site Referer, then
     * records masterUrl on the playlist. An empty URL gives an empty stream.
     */
    final Observable<M3U8Playlist> loadMaster(final String masterUrl) {
        if (TextUtils.isEmpty(masterUrl)) return Observable.empty();
        HttpUrl url = HttpUrl.parse(masterUrl);
        return clientProvider
                .getPlaylistApi()
                .create(Api.class)
                .master(url, UserAgent.DEFAULT.getValue(), getSiteBaseUrl())
                .map(new Function<M3U8Playlist, M3U8Playlist>() {
                    @Override
                    public M3U8Playlist apply(M3U8Playlist m3U8Playlist) throws Exception {
                        m3U8Playlist.setUrl(masterUrl);
                        return m3U8Playlist;
                    }
                });
    }

    /**
     * Reads the show iframe's playlist config and returns only the episodes of seasonNum as
     * EpisodeVids, copying duration, number, season and title. A missing config or season list
     * gives an empty list, not an empty stream.
     */
    private Observable<List<EpisodeVid>> loadPlaylistEpisodes(String iframeUrl, final int seasonNum) {
        // Relative iframe URLs are resolved against the API base; an unparseable result gives an
        // empty stream.
        final String url = VideoUtils.resolveUrl(iframeUrl, getApiBaseUrl());
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) return Observable.empty();
        else {
            return clientProvider
                    .getPlaylistApi()
                    .create(Api.class)
                    .showIframe(httpUrl, UserAgent.DEFAULT.getValue(), getSiteBaseUrl())
                    .map(new Function<ZombiePlaylistConfig.ZombiePlaylistObj, List<EpisodeVid>>() {
                        @Override
                        public List<EpisodeVid> apply(ZombiePlaylistConfig.ZombiePlaylistObj config) throws Exception {
                            List<EpisodeVid> result = new ArrayList<>();
                            if (config == null || config.seasons == null) return result;
                            for (ZombiePlaylistConfig.ZombiePlaylistSeason season : config.seasons) {
                                // If several seasons carry the same number, the episodes of all of
                                // them are collected.
                                if (season.getSeasonNum() != seasonNum) continue;
                                if (season.episodes == null) continue;
                                for (ZombiePlaylistConfig.ZombiePlaylistEpisode episode : season.episodes) {
                                    EpisodeVid episodeVid = new EpisodeVid();
                                    episodeVid.importData(episode);
                                    episodeVid.duration = episode.duration;
                                    episodeVid.episode = episode.episode;
                                    episodeVid.season = seasonNum;
                                    episodeVid.episodeName = episode.title;
                                    result.add(episodeVid);
                                }
                            }
                            return result;
                        }
                    });
        }
    }

    /**
     * Loads the season's episodes, then the show details, and copies each matching detail
     * episode's voice list onto every EpisodeVid with the same episode number. Errors from either
     * request are passed on.
     */
    private Observable<List<EpisodeVid>> loadEpisodes(final String showId, String iframeUrl, final int seasonNum) {
        return loadPlaylistEpisodes(iframeUrl, seasonNum)
                .flatMap(new Function<List<EpisodeVid>, ObservableSource<List<EpisodeVid>>>() {
                    @Override
                    public ObservableSource<List<EpisodeVid>> apply(final List<EpisodeVid> episodes) throws Exception {
                        return clientProvider
                                .getZombieApi().create(Api.class).details(showId)
                                .flatMap(new Function<ZDetails, ObservableSource<List<EpisodeVid>>>() {
                                    @Override
                                    public ObservableSource<List<EpisodeVid>> apply(ZDetails details) throws Exception {
                                        // Null details leave the episodes without voice lists,
                                        // which getSeasonTranslations then treats as one untitled
                                        // translation.
                                        if (details != null) {
                                            for (ZSeason season : details.seasons) {
                                                if (season.season == seasonNum) {
                                                    for (ZEpisode episode : season.episodes) {
                                                        int id = episode.getEpisodeNum();
                                                        for (EpisodeVid vid : episodes) {
                                                            if (vid.getEpisodeNum() == id) {
                                                                vid.voiceActing = episode.voiceActing;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // The same list object is returned, now with voice lists
                                        // filled in where they matched.
                                        return Observable.just(episodes);
                                    }
                                });
                    }
                });
    }

    /**
     * For each show found, builds one SeasonTranslation per distinct voice title across the
     * season's episodes. An episode that lists n titles is added as an Episode to each of those n
     * translations, so a translation can hold fewer episodes than the season. Translations are
     * emitted in HashMap order, which is not defined.
     */
    public Observable<SeasonTranslation> getSeasonTranslations(String kinopoiskId, String imdbId,
                                                        final int season, final boolean addHigherQuality) {
        return searchShows(kinopoiskId, imdbId)
                .flatMap(new Function<dkc.video.services.zombie.model.Short, ObservableSource<SeasonTranslation>>() {
                    @Override
                    public ObservableSource<SeasonTranslation> apply(final dkc.video.services.zombie.model.Short show) throws Exception {
                        return loadEpisodes(show.id, show.iframe_url, season)
                                .flatMap(new Function<List<EpisodeVid>, ObservableSource<SeasonTranslation>>() {
                                    @Override
                                    public ObservableSource<SeasonTranslation> apply(List<EpisodeVid> episodes) throws Exception {
                                        Map<String, SeasonTranslation> translations = new HashMap<>();
                                        for (EpisodeVid vid : episodes) {
                                            List<String> voiceActing = vid.voiceActing;
                                            // An episode without voice titles is filed under the
                                            // empty title, so it still gets a translation.
                                            if (voiceActing == null || voiceActing.size() == 0) {
                                                voiceActing = new ArrayList<>();
                                                voiceActing.add("");
                                            }
                                            // audioId is the 1-based position of the title in this
                                            // episode's list. It is used only when a translation
                                            // is first created, so a later episode listing titles
                                            // in another order does not change it. For example,
                                            // ["A","B"] gives A 1 and B 2.
                                            int audioId = 1;
                                            for (String title : voiceActing) {
                                                SeasonTranslation translation = null;
                                                // A title seen before reuses its translation; a
                                                // title repeated within one episode's list adds that
                                                // episode twice.
                                                if (translations.containsKey(title)) {
                                                    translation = translations.get(title);
                                                }
                                                if (translation == null) {
                                                    ZombieSeasonTranslation zombieTranslation = new ZombieSeasonTranslation();
                                                    translation = zombieTranslation;
                                                    zombieTranslation.setDefAudioId(audioId);
                                                    translation.setId(Integer.toString(21) + "_" + show.id + "_" + title);
                                                    translation.setSeason(season);
                                                    translation.setShowId(show.id);
                                                    translation.setSourceId(21);
                                                    translation.setTitle(title);
                                                    // Titles recognised as neither English nor Ukrainian
                                                    // leave the language id unset.
                                                    if (VideoUtils.isEnglish(title)) {
                                                        translation.setLanguageId(3);
                                                    } else if (VideoUtils.isUkrainian(title)) {
                                                        translation.setLanguageId(1);
                                                    }
                                                    translations.put(title, translation);
                                                }
                                                audioId++;
                                                Episode episodeRec = new Episode();
                                                // For example, translation id 21_55_A, season 2 and
                                                // episode 3 give 21_55_A_2x3.
                                                episodeRec.setId(String.format("%s_%dx%s", translation.getId(), season, vid.episode));
                                                episodeRec.setSeason(season);
                                                episodeRec.setTranslationId(translation.getId());
                                                episodeRec.setEpisode(vid.getEpisodeNum());
                                                episodeRec.setTitle(vid.episodeName);
                                                episodeRec.setLanguageId(translation.getLanguageId());
                                                episodeRec.setSourceId(translation.getSourceId());
                                                List<VideoStream> resultStreams = new ArrayList<>();
                                                // New stream objects are made for each translation,
                                                // so later URL rewriting for one translation does
                                                // not touch another's copy. A single pair with
                                                // quality 0 becomes an auto stream; otherwise the
                                                // first value of each pair is its quality.
                                                for (Pair<Integer, String> pair : vid.getHls()) {
                                                    ZombieVideoStream stream = new ZombieVideoStream(pair.second);
                                                    if (pair.first == 0 && vid.getHls().size() == 1) {
                                                        stream.setAuto(true);
                                                    } else {
                                                        stream.setQuality(pair.first);
                                                    }
                                                    resultStreams.add(stream);
                                                }
                                                episodeRec.getStreams().addAll(resultStreams);
                                                if (!TextUtils.isEmpty(vid.getDash())) {
                                                    episodeRec.getStreams().add(new DashVideoStream(vid.getDash()));
                                                }
                                                // Sorting comes after the DASH stream is added, so
                                                // the DASH stream is included in the order.
                                                Collections.sort(episodeRec.getStreams(), new StreamComparator(true));
                                                translation.getEpisodes().add(episodeRec);
                                                // Kept equal to the number of Episodes added so far.
                                                translation.setTotalEpisodes(translation.getEpisodes().size());
                                            }
                                        }
                                       // Within each translation, episodes keep the order of the
                                       // season's EpisodeVids.
                                       return Observable.fromIterable(translations.values());
                                    }
                                });
                    }
                });
    }

    /**
     * EpisodeResolver matches the audio track by the translation's title and falls back to its
     * default audio id.
     */
    public Observable<Episode> resolveEpisode(Episode episode, SeasonTranslation translation, boolean addHigherQuality) {
        return Observable
                .just(episode)
                .flatMap(new EpisodeResolver(this, translation, addHigherQuality));
    }

    // Adds a stream one quality step above the HLS stream with the lowest video index, pointed at video track 1
    final List<VideoStream> addHigherQualityStream(List<VideoStream> streams) {
        try {
            if (streams != null && streams.size() > 0) {
                int maxVersion = 0;
                VideoStream maxStream = null;
                for (VideoStream stream : streams) {
                    if (stream instanceof HLSVideoStream && !((HLSVideoStream) stream).isAuto()) {
                        int version = parseVideoIndex(stream.getUrl());
                        // Zero means not yet set, so the first non-auto HLS stream is taken and
                        // any stream with a smaller index replaces it.
                        if (maxVersion == 0 || maxVersion > version) {
                            maxVersion = version;
                            maxStream = stream;
                        }
                    }
                }
                // Index 1 is the floor, so nothing is added when the lowest index is already 1 or
                // no stream was found. For example, with streams at v3 480p and v2 720p, v2 is
                // lowest and a v1 stream at 1080 is put first.
                if (maxVersion > 1) {
                    int quality = maxStream.getQuality();
                    // Quality moves up one tier; any other value is copied unchanged.
                    if (maxStream.getQuality() == 720)
                        quality = 1080;
                    else if (maxStream.getQuality() == 480)
                        quality = 720;
                    else if (maxStream.getQuality() == 360)
                        quality = 480;
                    else if (maxStream.getQuality() == 1080)
                        quality = 1440;
                    // Only the video number is replaced, so index-v2-a3.m3u8 becomes
                    // index-v1-a3.m3u8 and keeps its audio track.
                    String url = videoAudioPattern.matcher(maxStream.getUrl()).replaceFirst("v1-a");
                    VideoStream stream = new ZombieVideoStream(url);
                    stream.setQuality(quality);
                    streams.add(0, stream);
                }
            }
        } catch (Exception ignored) {
        }
        // Any exception inside is swallowed, and the list is returned with whatever changes were
        // made up to that point.
        return streams;
    }

    /**
     * Movie entry point: every show found is resolved through its iframe, and any error ends the
     * stream empty.
     */
    public Observable<Video> getVideos(String kinopoiskId, String imdbId, boolean addHigherQuality) {
        return searchShows(kinopoiskId, imdbId)
                .flatMap(new IframeResolver(this, addHigherQuality))
                .onErrorResumeNext(Observable.empty());
    }

    /**
     * Resolves the iframe URL the same way as loadPlaylistEpisodes, then keeps only Vids with at
     * least one HLS pair or a DASH URL. Request errors give an empty stream.
     */
    final Observable<Vid> loadMovieIframe(String iframeUrl) {
        final String url = VideoUtils.resolveUrl(iframeUrl, getApiBaseUrl());
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) return Observable.empty();
        else {
            return clientProvider
                    .getPlaylistApi()
                    .create(Api.class)
                    .movieIframe(httpUrl, UserAgent.DEFAULT.getValue(), getSiteBaseUrl())
                    .filter(new Predicate<Vid>() {
                        @Override
                        public boolean test(Vid vid) throws Exception {
                            return vid.getHls().size() > 0 || !TextUtils.isEmpty(vid.getDash());
                        }
                    })
                    .onErrorResumeNext(Observable.empty());
        }
    }

    /**
     * Turns the Vid's (quality, URL) pairs into streams, collects them into one list and hands
     * that list to SeasonStreamResolver, which loads the master and emits one Video per audio
     * entry.
     */
    final Observable<Video> buildVideos(final dkc.video.services.zombie.model.Short show, final Vid vid, boolean addHigherQuality) {
        return Observable.fromIterable(vid.getHls())
                .map(new Function<Pair<Integer,String>, ZombieVideoStream>() {
            @Override
            public ZombieVideoStream apply(Pair<Integer, String> pair) throws Exception {
                ZombieVideoStream stream = new ZombieVideoStream(pair.second);
                // Uses the same rule as for episodes: a lone pair with quality 0 is the auto
                // stream.
                if (pair.first == 0 && vid.getHls().size() == 1) {
                    stream.setAuto(true);
                } else {
                    stream.setQuality(pair.first);
                }
                return stream;
            }
        })
                .toList()
                .flatMapObservable(new SeasonStreamResolver(this, show, vid, addHigherQuality));
    }

    /**
     * Retrofit endpoints. Search and details use relative paths resolved against the base URL of
     * the client that creates this interface, while master, showIframe and movieIframe take a full
     * URL with explicit User-Agent and Referer headers.
     */
    public interface Api {
        @retrofit2.http.GET("search")
        Observable<SearchResponse<dkc.video.services.zombie.model.Short>> searchByImdbId(@retrofit2.http.Query("imdb_id") String imdbId);

        @retrofit2.http.GET("search")
        Observable<SearchResponse<dkc.video.services.zombie.model.Short>> searchByKpId(@retrofit2.http.Query("kinopoisk_id") String kinopoiskId);

        @retrofit2.http.GET("details")
        Observable<ZDetails> details(@retrofit2.http.Query("id") String id);

        /**
         * HEAD request: only success or failure matters, and no body is read.
         */
        @retrofit2.http.HEAD("ping")
        io.reactivex.Completable ping();

        @retrofit2.http.GET
        Observable<M3U8Playlist> master(@Url HttpUrl url, @Header("User-Agent") String userAgent, @Header("Referer") String referer);

        @retrofit2.http.GET("contents/video/by-season/")
        Observable<List<FLEpisode>> episodes(@retrofit2.http.Query("id") String id, @retrofit2.http.Query("host") String host);

        @retrofit2.http.GET
        Observable<ZombiePlaylistConfig.ZombiePlaylistObj> showIframe(@Url HttpUrl url, @Header("User-Agent") String userAgent, @Header("Referer") String referer);

        @retrofit2.http.GET("v2/season/?findBy=franchise&_format=json")
        Observable<List<FRSeason>> seasons(@retrofit2.http.Query("fId") String id, @retrofit2.http.Query("ref") String ref);

        @retrofit2.http.GET
        Observable<Vid> movieIframe(@Url HttpUrl url, @Header("User-Agent") String userAgent, @Header("Referer") String referer);
    }
}
