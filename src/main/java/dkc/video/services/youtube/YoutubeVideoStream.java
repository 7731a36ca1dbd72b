package dkc.video.services.youtube;

import dkc.video.services.entities.VideoStream;

/**
 * A YouTube stream with its format code (itag). 570 marks a live HLS stream and 580 a DASH
 * manifest.
 */
public class YoutubeVideoStream extends VideoStream {
    private final int fmtQuality;

    public YoutubeVideoStream(String url, int fmtQuality) {
        super(url);
        this.fmtQuality = fmtQuality;
        setQuality(QualityFilter.getHeight(fmtQuality));
    }

    public int getFmtQuality() {
        return fmtQuality;
    }

    public String getStream() {
        return getUrl();
    }

    /**
     * The formats Android players can open: progressive MP4 (18, 22, 37), HLS and DASH.
     */
    public static class QualityFilter {
        public static boolean isSupported(int itag) {
            return itag == 18 || itag == 22 || itag == 37 || itag == 570 || itag == 580;
        }

        static int getHeight(int itag) {
            switch (itag) {
                case 18:
                    return 360;
                case 22:
                    return 720;
                case 37:
                    return 1080;
                default:
                    return 0;
            }
        }
    }
}
