package dkc.video.services.kinolive;

/**
 * The stream url found on a player page; unset when the page had none.
 */
public class KinoLiveVideo {
    private String streamUrl;

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }
}
