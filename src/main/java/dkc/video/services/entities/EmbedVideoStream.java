package dkc.video.services.entities;

/**
 * A player page (iframe) rather than a media file; it is opened in a web view, never downloaded.
 */
public class EmbedVideoStream extends VideoStream {
    public EmbedVideoStream(String url) {
        super(url);
    }
}
