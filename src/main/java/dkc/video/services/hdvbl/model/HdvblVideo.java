package dkc.video.services.hdvbl.model;

import dkc.video.services.entities.Video;

/**
 * A movie translation; the token also names the video for the ad urls.
 */
public class HdvblVideo extends Video {
    private String vidToken;
    private String iframe;

    public String getVidToken() {
        return vidToken;
    }

    public void setVidToken(String vidToken) {
        this.vidToken = vidToken;
    }

    public void setIframe(String iframe) {
        this.iframe = iframe;
    }
}
