package dkc.video.services.videoframe;

import java.io.Serializable;

/**
 * The token, type and referer read from an embed page.
 */
public class VideoFrameEmbedInfo implements Serializable {
    private String token;
    private String type;
    private String referer;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRef() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }
}
