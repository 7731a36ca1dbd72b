package dkc.video.services.zombie.model;

import dkc.video.services.m3u8.HLSVideoStream;

/**
 * An HLS stream of this source; VideoSources.applyReferers gives it the site Referer.
 */
public class ZombieVideoStream extends HLSVideoStream {
    public ZombieVideoStream(String url) {
        super(url);
    }
}
