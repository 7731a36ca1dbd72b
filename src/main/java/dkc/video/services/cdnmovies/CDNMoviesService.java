/*
 * Turns the site's player pages into playable videos and season translations. getVideo and
 * getSeason both take a numeric id from the page URL with extractId and force plain http. They
 * then fetch the embed page through a Retrofit client whose converter yields folders, and map
 * those folders to entities whose streams come from parseStreams. getVideo adds a second stage
 * that expands a lone master-playlist stream into its variants, while getSeason filters the folder
 * tree down to one season.
 */
package dkc.video.services.cdnmovies;

import android.content.Context;
import android.text.TextUtils;

import app.video.network.SafeHttpClient;
import dkc.video.services.cdnmovies.converters.SearchResults;
import dkc.video.services.VideoUtils;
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
import dkc.video.services.tortuga.Folders;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;

import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Сервис для сайта http://cdnmovies.net (фильмы и сериалы)
 */
public class CDNMoviesService {

    /**
     * Matches the first path segment pl, film or serial that is followed by a slash and digits;
     * group 2 is the numeric id, so "…/serial/123" gives "123".
     */
    private static Pattern PAGE_PATTERN = Pattern.compile("(pl|film|serial)\\/(\\d+)", Pattern.DOTALL);

    static String BASE_URL = "http://cdnmovies.net/";

    /**
     * Captures the directory number just before index.m3u8, which parseStreams uses as the
     * quality, so "/720/index.m3u8" gives 720.
     */
    private static Pattern INDEX_PATTERN = Pattern.compile("\\/(\\d+)\\/index.m3u8", Pattern.DOTALL);

    /**
     * Retrofit endpoints: vod and embed take the full target URL, and the two POST calls send a
     * form field to fixed paths on the base URL.
     */
    public interface Api {
        @GET Observable<EmbedResult> vod(@Url HttpUrl url);

        @GET Observable<Folders> embed(@Url HttpUrl url);

        @Headers("Cookie:login=example_user; hash_password=YOUR_PASSWORD_HASH")
        @POST("api/movies?year=&limit=50&page=1&order=date_desc")
        @FormUrlEncoded Observable<SearchResults> moviesByKpId(@Field("search") String id);

        @Headers("Cookie:login=example_user; hash_password=YOUR_PASSWORD_HASH")
        @POST("cabinet/serials?action=getSerials&where=all")
        @FormUrlEncoded Observable<SearchResults> videosByKpId(@Field("query") String id, @Field("check") String v);
    }

    public CDNMoviesService(Context context) {
        new CDNMoviesClient(context);
    }

    /**
     * Returns the numeric page id, or null for a null or empty URL or for one with no matching
     * segment; both loaders return an empty result when the id is null.
     */
    public static String extractId(String url) {
        if (!TextUtils.isEmpty(url)) {
            Matcher m = PAGE_PATTERN.matcher(url);
            if (m.find()) {
                return m.group(2);
            }
        }
        return null;
    }

    /**
     * Parses a player file string into streams and sets quality from the index.m3u8 path.
     * Master-playlist HLS streams are flagged as auto, and any later stream whose URL equals an
     * earlier one, ignoring case, is dropped, so the first occurrence and its position win. The
     * result is never null; a null parse result gives an empty list.
     */
    private static List<VideoStream> parseStreams(String jsLinks) {
        List<VideoStream> list = PlayerJSUtils.parseStreams(jsLinks);
        List<VideoStream> correctList = new ArrayList<>();
        if (list != null) {
            boolean found;
            for (VideoStream v : list) {
                final Matcher m = INDEX_PATTERN.matcher(v.getUrl());
                // URLs without the /N/index.m3u8 form keep whatever quality the parser gave them.
                if (m.find()) {
                    v.setQuality(Integer.parseInt(m.group(1)));
                }
                found = false;
                for (VideoStream vs : correctList) {
                    if (vs.getUrl().equalsIgnoreCase(v.getUrl())) {
                        found = true;
                        break;
                    }
                }
                // This auto flag is what the second stage of getVideo checks before fetching the
                // variant list.
                if (v.getUrl().contains("master-playlist") && v instanceof HLSVideoStream) {
                    ((HLSVideoStream) v).setAuto(true);
                }
                if (!found) {
                    correctList.add(v);
                }
            }
        }
        return correctList;
    }

    /**
     * Emits one Video for each embed folder that has a file; an empty id or an unparseable URL
     * returns an empty Observable without making any request.
     */
    public Observable<Video> getVideo(String url) {
        final String id = extractId(url);
        // Both schemes end up as http before parsing; HttpUrl.parse returns null for input it
        // cannot read, and the check below catches that.
        HttpUrl fixedUrl = HttpUrl.parse(VideoUtils.normalizeUrl(url).replace("https:", "http:"));
        if (!TextUtils.isEmpty(id) && fixedUrl != null) {
            SafeHttpClient client = new SafeHttpClient();
            Retrofit videoClient = client.buildRetrofit(BASE_URL, new EmbedConverterFactory(), 2);

            // Errors from the embed fetch or the folder mapping are caught by onErrorResumeNext
            // and end the stream empty; errors in the playlist stage are handled on their own
            // further down.
            return videoClient.create(Api.class)
                    .embed(fixedUrl)
                    .flatMap(folders -> {
                        List<Video> list = new ArrayList<>();
                        // Folders with an empty file are skipped, so a translation without a
                        // playable link produces no Video.
                        for (PJFolder folder : folders.getItems()) {
                            if (!TextUtils.isEmpty(folder.file)) {
                                Video v = new Video();
                                v.setSourceId(42);
                                v.setTitle(folder.title);
                                // The id joins the page id and the folder title, so page 123 with
                                // title "Dub" gives "123_Dub"; two folders with the same title get
                                // the same id.
                                v.setId(String.format("%s_%s", id, folder.title));
                                List<VideoStream> streams = parseStreams(folder.file);
                                if (streams != null) {
                                    v.getStreams().addAll(streams);
                                }
                                List<String> names = PlayerJSUtils.parseNames(folder.subtitle);
                                if (names.size() > 0) {
                                    v.setSubStreams(names.toArray(new String[names.size()]));
                                }
                                list.add(v);
                            }
                        }
                        return Observable.fromIterable(list);
                    }).onErrorResumeNext(Observable.empty())
                    .flatMap(video ->
                    {
                        // a single auto (master playlist) stream is expanded into its variants
                        if (video.getStreams().size() == 1) {
                            // Videos with zero or several streams pass through unchanged, and so
                            // does a single stream that is not an auto HLS stream.
                            VideoStream stream = video.getStreams().get(0);
                            if (stream instanceof HLSVideoStream && ((HLSVideoStream) stream).isAuto()) {
                                // Variants replace the original stream only when the playlist
                                // yields at least one; an empty list leaves the master stream in
                                // place.
                                M3U8Api api = new M3U8Api();
                                return api
                                        .getStreams(stream.getUrl())
                                        .map(streams -> {
                                            if (streams.size() > 0) {
                                                video.getStreams().clear();
                                                for (VideoStream v : streams) {
                                                    // Quality read from the variant URL is applied only
                                                    // when it is positive; otherwise the value set by
                                                    // the playlist parser stays.
                                                    int quality = VideoUtils.getQualityFromUrl(v.getUrl());
                                                    if (quality > 0) {
                                                        v.setQuality(quality);
                                                    }
                                                    video.getStreams().add(v);
                                                }
                                            }
                                            // If the playlist request fails, onErrorResumeNext
                                            // gives an empty stream and defaultIfEmpty then emits
                                            // the video with its original master stream.
                                            return video;
                                        }).onErrorResumeNext(Observable.empty())
                                        .defaultIfEmpty(video);
                            }
                        }
                        return Observable.just(video);
                    });
        }
        return Observable.empty();
    }

    /**
     * Emits one SeasonTranslation for each top-level folder that holds the requested season with
     * at least one episode that has a non-negative number. Unlike getVideo, errors from the
     * request or the mapping reach the subscriber.
     */
    public Observable<SeasonTranslation> getSeason(String url, int season) {
        final String showId = extractId(url);
        HttpUrl fixedUrl = HttpUrl.parse(VideoUtils.normalizeUrl(url).replace("https:", "http:"));
        if (!TextUtils.isEmpty(showId) && fixedUrl != null) {
            SafeHttpClient client = new SafeHttpClient();
            Retrofit videoClient = client.buildRetrofit(BASE_URL, new EmbedConverterFactory(), 2);
            return videoClient.create(Api.class)
                    .embed(fixedUrl)
                    .flatMap(folders -> {
                        List<SeasonTranslation> list = new ArrayList<>();
                        // The folder tree is read as translation, then season, then episode;
                        // top-level folders are translations and their titles name them.
                        for (PJFolder folder : folders.getItems()) {
                            for (PJFolder se : folder.folder) {
                                // The season number comes from the season folder itself, and
                                // seasons other than the requested one are skipped.
                                if (se.getSeasonNum() != season) continue;
                                SeasonTranslation translation = new SeasonTranslation();
                                translation.setSeason(season);
                                translation.setShowId(showId);
                                translation.setSourceId(42);
                                translation.setTitle(folder.title);
                                // For show 123 and title "Dub" this gives "42_123_Dub", and
                                // episode 5 of season 2 under it gets "42_123_Dub_2_5".
                                translation.setId(String.format("%d_%s_%s", 42, showId, folder.title));
                                for (PJFolder ep : se.folder) {
                                    int episodeNum = ep.getEpisodeNum();
                                    // Entries whose episode number is negative are skipped.
                                    if (episodeNum < 0) continue;
                                    Episode episode = new Episode();
                                    episode.setSeason(season);
                                    episode.setEpisode(episodeNum);
                                    episode.setSourceId(42);
                                    episode.setTranslationId(translation.getId());
                                    episode.setId(String.format("%s_%d_%d", translation.getId(), season, episodeNum));
                                    List<VideoStream> streams = parseStreams(ep.file);
                                    if (streams != null) {
                                        episode.getStreams().addAll(streams);
                                    }
                                    List<String> names = PlayerJSUtils.parseNames(ep.subtitle);
                                    if (names.size() > 0) {
                                        episode.setSubStreams(names.toArray(new String[names.size()]));
                                    }
                                    translation.getEpisodes().add(episode);
                                }
                                // Translations left with no episodes are dropped, and the total is
                                // the count actually collected.
                                if (translation.getEpisodes().size() > 0) {
                                    translation.setTotalEpisodes(translation.getEpisodes().size());
                                    list.add(translation);
                                }
                            }
                        }
                        return Observable.fromIterable(list);
                    });
        }
        return Observable.empty();
    }
}
