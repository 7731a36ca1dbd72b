package dkc.video.services.m3u8;

import java.util.Map;

/**
 * One #EXT-X-MEDIA line of a master playlist (an audio or subtitle rendition), from its
 * attributes with lower-case keys: NAME is the title, URI the url.
 */
public class M3U8Entry {
    private String title;
    private String language;
    private String url;

    public M3U8Entry(Map<String, String> info) {
        if (info != null) {
            this.title = info.get("name");
            this.language = info.get("language");
            this.url = info.get("uri");
        }
    }

    public String getLanguage() {
        return language;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
