/*
 * Orders video streams first by HLS type, placing HLS streams before or after the others as
 * hlsFirst says, and then by quality from highest to lowest.
 */
package app.cache;

import dkc.video.services.entities.VideoStream;
import dkc.video.services.m3u8.HLSVideoStream;

import java.util.Comparator;

public class StreamComparator implements Comparator<VideoStream> {
    private final boolean hlsFirst;

    public StreamComparator(boolean hlsFirst) {
        this.hlsFirst = hlsFirst;
    }

    @Override
    public int compare(VideoStream a, VideoStream b) {
        int result = 0;
        boolean aIsHLS = a instanceof HLSVideoStream;
        boolean bIsHLS = b instanceof HLSVideoStream;
        // With hlsFirst true, an HLS a against a non-HLS b gives -1, so a sorts first.
        if (aIsHLS && !bIsHLS)
            result = !hlsFirst ? 1 : -1;
        else if (bIsHLS && !aIsHLS)
            result = !hlsFirst ? -1 : 1;
        // Quality decides only when both or neither stream is HLS.
        if (result != 0) return result;
        if (a.getQuality() > b.getQuality())
            result = -1;
        else if (b.getQuality() > a.getQuality())
            result = 1;
        return result;
    }
}
