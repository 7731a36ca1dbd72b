package dkc.video.services.hdrezka;

import android.text.TextUtils;

import androidx.annotation.Keep;

import dkc.video.services.VideoUtils;

import okhttp3.HttpUrl;

/**
 * Answer of engine/ajax/gettrailervideo.php; code holds the trailer's iframe html.
 */
@Keep
public class TrailerVideoInfo {
    public boolean success;
    public String code;

    public String getEmbedUrl() {
        if (TextUtils.isEmpty(code)) return null;
        return VideoUtils.extractBetween(code, "src=\"", "\"");
    }

    /**
     * The path of a trailers.guru embed url, without its slashes; null for other hosts.
     */
    public static String getTrailerVideoId(String embedUrl) {
        HttpUrl url = TextUtils.isEmpty(embedUrl) ? null : HttpUrl.parse(VideoUtils.normalizeUrl(embedUrl));
        if (url == null || !url.host().endsWith("trailers.guru")) return null;
        String path = url.encodedPath().replaceAll("^/+|/+$", "");
        return TextUtils.isEmpty(path) ? null : path;
    }
}
