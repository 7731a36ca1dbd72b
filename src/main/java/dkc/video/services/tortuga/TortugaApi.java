/*
 * Turns Tortuga page URLs into playable videos and per-season episode lists. loadVod and
 * getSeasonTranslations pull the numeric id out of the URL and fetch the page itself through a new
 * Retrofit client, whose converter yields an EmbedResult or a Folders tree. They then stamp ids
 * that begin with source 62. getVideo wraps loadVod and hands the result to resolveStreams, which
 * copies streams and subtitles onto a Video and can expand a lone HLS stream with no quality
 * through the shared M3U8Api. The static baseUrl is shared by every instance and replaced by
 * updateDomain, so isTortugaUrl and new clients see a configured domain only after that call.
 */
package dkc.video.services.tortuga;

import android.content.Context;
import android.text.TextUtils;

import app.core.cache.PlayerIds;
import app.settings.AppSettings;
import app.video.network.SafeHttpClient;
import dkc.video.services.embed.EmbedResult;
import dkc.video.services.embed.converters.EmbedConverterFactory;
import dkc.video.services.entities.Episode;
import dkc.video.services.entities.SeasonTranslation;
import dkc.video.services.entities.Video;
import dkc.video.services.entities.VideoStream;
import dkc.video.services.m3u8.HLSVideoStream;
import dkc.video.services.m3u8.M3U8Api;
import dkc.video.services.playerjs.PJFolder;
import dkc.video.services.playerjs.PlayerJSUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;

import retrofit2.http.GET;
import retrofit2.http.Url;

public class TortugaApi {

    /**
     * Mutable and static: updateDomain overwrites it for every instance, and isTortugaUrl also
     * matches against its current value.
     */
    private static String baseUrl = "https://tortuga.wtf";

    /**
     * One M3U8Api instance shared by all calls, used in resolveStreams to expand HLS playlists.
     */
    private static final M3U8Api hlsApi = new M3U8Api(true);

    /**
     * Group 2 is the numeric id after vod/, embed/ or serial/; find() takes the first match
     * anywhere in the text, so a URL containing "serial/4821?s=1" gives "4821".
     */
    private static Pattern contentPattern = Pattern.compile("(vod|embed|serial)\\/(\\d+)", Pattern.DOTALL);

    public static boolean isTortugaUrl(String videoUrl) {
        if (TextUtils.isEmpty(videoUrl)) return false;
        // The literal check covers the default host, and comparing with baseUrl also catches a
        // different domain set by updateDomain.
        return videoUrl.contains("tortuga") || videoUrl.contains(baseUrl);
    }

    public static String extractId(String url) {
        if (!TextUtils.isEmpty(url)) {
            Matcher m = contentPattern.matcher(url);
            if (m.find()) {
                return m.group(2);
            }
        }
        // Null when the URL is empty or has no vod/embed/serial segment followed by digits;
        // callers treat that as nothing to load.
        return null;
    }

    /**
     * Emits the video exactly once. Streams and subtitles from the result replace the video's own
     * only when the result has some, so an empty result leaves the existing ones in place. The
     * stream list is normalized before it is added.
     */
    public static Observable<Video> resolveStreams(final Video video, final EmbedResult results) {
        return Observable.fromCallable(new Callable<Video>() {
            @Override
            public Video call() throws Exception {
                if (results.getStreams().size() > 0) {
                    video.getStreams().clear();
                    List<VideoStream> streams = results.getStreams();
                    PlayerIds.normalize(streams);
                    video.getStreams().addAll(streams);
                }
                if (results.getSubtitles().size() > 0) {
                    String[] subs = new String[results.getSubtitles().size()];
                    subs = results.getSubtitles().toArray(subs);
                    video.setSubStreams(subs);
                }
                return video;
            }
        }).flatMap(new Function<Video, ObservableSource<Video>>() {
            @Override
            public ObservableSource<Video> apply(final Video video) throws Exception {
                // A single HLS stream without quality is a master playlist: expand it into its variants
                if (video.getStreams().size() == 1) {
                    final VideoStream stream = video.getStreams().get(0);
                    if (stream instanceof HLSVideoStream &&  stream.getQuality() <= 0) {
                        // Errors from the playlist fetch are turned into an empty stream, and
                        // defaultIfEmpty then emits the unchanged video, so a bad playlist never
                        // fails the chain. An empty variant list also keeps the single original
                        // stream.
                        return hlsApi.getStreams(stream.getUrl()).flatMap(new Function<List<VideoStream>, ObservableSource<Video>>() {
                            @Override
                            public ObservableSource<Video> apply(List<VideoStream> streams) throws Exception {
                                if (streams.size() > 0) {
                                    video.getStreams().clear();
                                    PlayerIds.normalize(streams);
                                    video.getStreams().addAll(streams);
                                }
                                return Observable.just(video);
                            }
                        }).onErrorResumeNext(Observable.<Video>empty()).defaultIfEmpty(video);
                    }
                }
                return Observable.just(video);
            }
        });
    }

    /**
     * Source id that loadVod writes into the result's url and quality fields.
     */
    protected int getSourceId() {
        return 62;
    }

    protected String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Keeps only the scheme and host of the configured URL, so any port or path in the setting is
     * dropped. A null context or a missing setting leaves baseUrl unchanged.
     */
    public static void updateDomain(Context context) {
        if (context == null) return;
        HttpUrl url = AppSettings.getSourceUrl(context, "tortuga");
        if (url != null) baseUrl = String.format("%s://%s", url.scheme(), url.host());
    }

    /**
     * Empty input, a URL without an id, or one HttpUrl.parse rejects gives Observable.empty() without a
     * request. On success the note holds the page URL and url becomes "<source>_<id>", e.g.
     * "62_123".
     */
    public Observable<EmbedResult> loadVod(final String videoUrl) {
        if (TextUtils.isEmpty(videoUrl)) return Observable.empty();
        final String id = extractId(videoUrl);
        if (TextUtils.isEmpty(id)) return Observable.empty();
        HttpUrl url = HttpUrl.parse(videoUrl);
        if (url == null) return Observable.empty();
        // A new client is built on each call. Because the page URL goes through @Url as an
        // absolute HttpUrl, Retrofit requests that address directly, and the base URL does not
        // change the target. EmbedConverterFactory turns the response body into the EmbedResult.
        return new SafeHttpClient().buildRetrofit(getBaseUrl(), new EmbedConverterFactory(), 2)
                .create(Api.class).vod(url).map(new Function<EmbedResult, EmbedResult>() {
                    @Override
                    public EmbedResult apply(EmbedResult results) throws Exception {
                        results.setNote(videoUrl);
                        results.setUrl(String.format("%d_%s", getSourceId(), id));
                        // The quality field receives the source id, 62.
                        results.setQuality(getSourceId());
                        return results;
                    }
                });
    }

    /**
     * Builds a Video with language id 1, source 62 and a fixed Ukrainian title. The result's url
     * is already "62_<id>", so the video id carries the prefix twice: page id 123 gives
     * "62_62_123". If loadVod emits nothing, no video is emitted.
     */
    public Observable<Video> getVideo(String pageUrl) {
        return loadVod(pageUrl).flatMap(new Function<EmbedResult, Observable<Video>>() {
            @Override
            public Observable<Video> apply(EmbedResult results) throws Exception {
                Video video = new Video();
                video.setLanguageId(1);
                video.setSourceId(62);
                video.setId(String.format("%d_%s", video.getSourceId(), results.getUrl()));
                video.setTitle("Українською");
                return resolveStreams(video, results);
            }
        });
    }

    /**
     * Fetches the page as a Folders tree. Top-level folders are translations, each holding season
     * folders, which in turn hold episode folders. Only season folders whose number equals season
     * are used. Each matching season folder with at least one episode becomes its own
     * SeasonTranslation, so two matching folders under one translation produce two entries with
     * the same id. Empty input, input without an id, or an unparsable URL returns
     * Observable.empty() without a request.
     */
    public Observable<SeasonTranslation> getSeasonTranslations(final String playlistUrl, final int season) {
        if (TextUtils.isEmpty(playlistUrl)) return Observable.empty();
        final String id = extractId(playlistUrl);
        if (TextUtils.isEmpty(id)) return Observable.empty();
        HttpUrl url = HttpUrl.parse(playlistUrl);
        if (url == null) return Observable.empty();
        return new SafeHttpClient().buildRetrofit(getBaseUrl(), new EmbedConverterFactory(), 2)
                .create(Api.class).embed(url).flatMap(new Function<Folders, ObservableSource<SeasonTranslation>>() {
                    @Override
                    public ObservableSource<SeasonTranslation> apply(Folders folders) throws Exception {
                        final List<SeasonTranslation> result = new ArrayList<>();
                        for (PJFolder pjFolder: folders.getItems()) {
                            for (PJFolder folder: pjFolder.folder) {
                                if (folder.getSeasonNum() != season) continue;
                                SeasonTranslation translation = new SeasonTranslation();
                                translation.setSeason(season);
                                translation.setShowId(id);
                                translation.setSourceId(62);
                                translation.setTitle(pjFolder.title);
                                translation.setLanguageId(1);
                                // Joins the source, show id and translation title, e.g.
                                // "62_4821_Dub". The episodes below extend it to "62_4821_Dub_2_5"
                                // for season 2, episode 5.
                                translation.setId(String.format("%d_%s_%s", 62, id, pjFolder.title));
                                for (PJFolder episode: folder.folder) {
                                    int episodeNum = episode.getEpisodeNum();
                                    // Entries without a positive episode number are skipped and do
                                    // not count toward totalEpisodes.
                                    if (episodeNum <= 0) continue;
                                    Episode item = new Episode();
                                    item.setSeason(season);
                                    item.setEpisode(episodeNum);
                                    item.setSourceId(62);
                                    item.setTranslationId(translation.getId());
                                    item.setId(String.format("%s_%d_%d", translation.getId(), season, episodeNum));
                                    // A null from parseStreams leaves the episode with no streams,
                                    // but the episode is still listed.
                                    List<VideoStream> streams = PlayerJSUtils.parseStreams(episode.file);
                                    if (streams != null) {
                                        PlayerIds.normalize(streams);
                                        item.getStreams().addAll(streams);
                                    }
                                    List<String> subs = PlayerJSUtils.parseNames(episode.subtitle);
                                    if (subs.size() > 0) {
                                        String[] buf = new String[subs.size()];
                                        item.setSubStreams(subs.toArray(buf));
                                    }
                                    translation.getEpisodes().add(item);
                                }
                                // Translations with no usable episodes are dropped, and
                                // totalEpisodes equals the number of episodes kept.
                                if (translation.getEpisodes().size() > 0) {
                                    translation.setTotalEpisodes(translation.getEpisodes().size());
                                    result.add(translation);
                                }
                            }
                        }
                        return Observable.fromIterable(result);
                    }
                });
    }

    /**
     * Both calls take an absolute URL on each request. The declared return type decides which
     * conversion EmbedConverterFactory applies to the body.
     */
    private interface Api {
        @GET
        Observable<EmbedResult> vod(@Url HttpUrl url);
        @GET
        Observable<Folders> embed(@Url HttpUrl url);
    }

}
