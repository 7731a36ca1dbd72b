/*
 * Holds a parsed player response: a manifest with an m3u8 link, a playlist of seasons and
 * episodes, and a list of translators. Each entry carries a url and a selected flag, and
 * Translator.getId pulls the translator identifier out of its url.
 */
package dkc.video.services.apivideo.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("WeakerAccess")
public class Resp implements Serializable {
    public Man manifest;
    public Playlist playlist;
    public List<Translator> translator;

    public static class Man implements Serializable {
        public String m3u8;
    }

    public static class Playlist implements Serializable {
        public List<Season> seasons;
        public List<Episode> episodes;
    }

    public static class Episode implements Serializable {
        public int name;
        public String url;
        public boolean selected;
    }

    public static class Season implements Serializable {
        public int name;
        public String url;
        public boolean selected;
    }

    public static class Translator implements Serializable {
        public String name;
        public String url;
        public boolean selected;

        private static final Pattern idPattern = Pattern.compile("identifier=([A-Za-z0-9]+)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

        /**
         * Returns the first run of letters and digits after "identifier=" in url, matched ignoring
         * case, or null when url is empty or has no such parameter. For example
         * "...&identifier=ab12&x=1" yields "ab12".
         */
        public String getId() {
            if (!TextUtils.isEmpty(url)) {
                Matcher matcher = idPattern.matcher(url);
                if (matcher.find()) return matcher.group(1);
            }
            return null;
        }
    }
}
