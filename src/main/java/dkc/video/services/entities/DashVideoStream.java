package dkc.video.services.entities;

/**
 * An MPEG-DASH manifest (.mpd).
 */
public class DashVideoStream extends VideoStream {
    public DashVideoStream(String url) {
        super(url);
    }
}
