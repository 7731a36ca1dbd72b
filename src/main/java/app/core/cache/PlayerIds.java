package app.core.cache;

import android.text.TextUtils;

import dkc.video.services.entities.VideoStream;

import java.util.List;

import okhttp3.HttpUrl;

/**
 * Gives streams a file id for the player's watch history: the url's path, so the same file keeps
 * its id when the CDN host or the query token changes. A file id already set is kept.
 */
public class PlayerIds {

    public static void attachPlayerId(VideoStream stream) {
        if (stream == null || !TextUtils.isEmpty(stream.getFileId()) || TextUtils.isEmpty(stream.getUrl()))
            return;
        HttpUrl url = HttpUrl.parse(stream.getUrl());
        stream.setFileId(url != null ? url.encodedPath() : stream.getUrl());
    }

    public static void attachPlayerIds(List<VideoStream> streams) {
        if (streams == null) return;
        for (VideoStream stream : streams) {
            attachPlayerId(stream);
        }
    }

    public static void normalize(List<VideoStream> streams) {
        attachPlayerIds(streams);
    }
}
