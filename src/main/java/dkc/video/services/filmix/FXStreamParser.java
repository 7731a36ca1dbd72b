package dkc.video.services.filmix;

import android.text.TextUtils;

import dkc.video.services.entities.VideoStream;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a playlist file value (plain or encoded, one url or a quality list) into streams.
 */
public class FXStreamParser {

    public static List<VideoStream> parse(String file) {
        String link = FilmixLinkDecoder.resolveLink(file);
        if (TextUtils.isEmpty(link) || !link.startsWith("http"))
            return new ArrayList<>();
        return FilmixLinkDecoder.parseVideoStreams(link);
    }
}
