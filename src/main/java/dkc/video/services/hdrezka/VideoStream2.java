package dkc.video.services.hdrezka;

/**
 * Stream url found on a trailer page; null when the page had none.
 */
public class VideoStream2 {
    private final String url;

    public VideoStream2(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return url;
    }
}
