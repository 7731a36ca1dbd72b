package dkc.video.services.youtube;

import android.text.TextUtils;

import app.video.network.SafeHttpClient;

import io.reactivex.Observable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * YouTube video ids from links, and a video's streams from its video info (a query-string answer
 * read by YoutubeVideoConverter).
 */
public class YoutubeApi {
    private static final String BASE_URL = "https://www.youtube.com/";
    /**
     * "watch?v=ID", "youtu.be/ID", "embed/ID", "/v/ID"; ids are 11 characters.
     */
    private static final Pattern VIDEO_ID_PATTERN = Pattern.compile("(?:[?&]v=|youtu\\.be/|/embed/|/v/)([\\w-]{11})", Pattern.DOTALL);
    private static final Pattern ID_PATTERN = Pattern.compile("^[\\w-]{11}$");

    interface Api {
        @GET("get_video_info")
        Observable<YoutubeVideo> videoInfo(@Query("video_id") String videoId);
    }

    /**
     * The id in a YouTube link, or null.
     */
    public static String extractVideoId(String url) {
        if (TextUtils.isEmpty(url)) return null;
        Matcher m = VIDEO_ID_PATTERN.matcher(url);
        return m.find() ? m.group(1) : null;
    }

    /**
     * The id of a YouTube link or a bare id.
     */
    public static String getVideoId(String ref) {
        if (!TextUtils.isEmpty(ref) && ID_PATTERN.matcher(ref.trim()).matches())
            return ref.trim();
        return extractVideoId(ref);
    }

    public Observable<YoutubeVideo> getVideo(String videoId) {
        if (TextUtils.isEmpty(videoId)) return Observable.empty();
        return new SafeHttpClient().buildRetrofit(BASE_URL, new YoutubeConverterFactory(), 2)
                .create(Api.class)
                .videoInfo(videoId);
    }
}
