package dkc.video.services.m3u8;

import dkc.video.services.entities.VideoStream;

/**
 * An HLS stream. An auto stream is the master playlist itself (the player picks the quality);
 * the others are single variants with their BANDWIDTH in bits per second (0 when unknown).
 */
public class HLSVideoStream extends VideoStream {
    private boolean auto = false;
    private int bandtwith = 0;

    public HLSVideoStream() {
    }

    public HLSVideoStream(String url) {
        super(url);
    }

    public static HLSVideoStream newAutoStream(String url) {
        HLSVideoStream stream = new HLSVideoStream(url);
        stream.setAuto(true);
        return stream;
    }

    public int getBandtwith() {
        return bandtwith;
    }

    public boolean isAuto() {
        return auto;
    }

    public void setAuto(boolean auto) {
        this.auto = auto;
    }

    public void setBandtwith(int bandtwith) {
        this.bandtwith = bandtwith;
    }
}
