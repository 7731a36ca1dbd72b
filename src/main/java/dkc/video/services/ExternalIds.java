package dkc.video.services;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Ids of other film sites read from their links.
 */
public class ExternalIds {
    private static final Pattern IMDB_PATTERN = Pattern.compile("(tt\\d+)", Pattern.DOTALL);
    private static final Pattern WORLD_ART_PATTERN = Pattern.compile("[?&]id=(\\d+)", Pattern.DOTALL);

    /**
     * "https://www.imdb.com/title/tt0133093/" gives "tt0133093"; no id gives null.
     */
    public static String extractImdbId(String url) {
        return find(IMDB_PATTERN, url);
    }

    /**
     * "http://www.world-art.ru/cinema/cinema.php?id=1234" gives "1234"; no id gives null.
     */
    public static String extractWorldArtId(String url) {
        return find(WORLD_ART_PATTERN, url);
    }

    private static String find(Pattern pattern, String text) {
        if (TextUtils.isEmpty(text)) return null;
        Matcher m = pattern.matcher(text);
        return m.find() ? m.group(1) : null;
    }
}
