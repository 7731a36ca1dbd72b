package dkc.video.services.seasonvar;

import dkc.video.services.entities.SeasonTranslation;

/**
 * A voice of a season, with what its playlist request needs.
 */
public class SeasonvarTranslation extends SeasonTranslation {
    private String serialId;
    private String secure;
    private String key;
    private String url;
    private String playlistUr;

    public SeasonvarTranslation() {
        // The source id of seasonvar; the episodes take it from here.
        setSourceId(17);
    }

    public void setSerialId(String serialId) {
        this.serialId = serialId;
    }

    public String getSecure() {
        return secure;
    }

    public void setSecure(String secure) {
        this.secure = secure;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPlaylistUr() {
        return playlistUr;
    }

    public void setPlaylistUr(String playlistUr) {
        this.playlistUr = playlistUr;
    }
}
