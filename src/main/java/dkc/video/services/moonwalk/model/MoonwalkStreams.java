/*
 * Holds the stream list, optional sub-streams and a source marker that describes one fetch result.
 */
package dkc.video.services.moonwalk.model;

import dkc.video.services.entities.VideoStream;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MoonwalkStreams implements Serializable {
    public static final int VidSource_API = 0;
    public static final int VidSource_Parse = 1;
    private List<VideoStream> streams = new ArrayList<>();
    private String[] subStreams = null;
    /**
     * Starts as VidSource_Parse; MoonwalkVideosClient.getStreams switches it to VidSource_API for
     * every non-empty result it builds.
     */
    private int vidSource = VidSource_Parse;

    public List<VideoStream> getStreams() {
        return streams;
    }

    public String[] getSubStreams() {
        return subStreams;
    }

    public int getVidSource() {
        return vidSource;
    }

    public void setStreams(List<VideoStream> streams) {
        this.streams = streams;
    }

    public void setSubStreams(String[] subStreams) {
        this.subStreams = subStreams;
    }

    public void setVidSource(int vidSource) {
        this.vidSource = vidSource;
    }

    /**
     * Returns 0 after setStreams(null), so callers can test size() without checking for null
     * first.
     */
    public int size() {
        return streams != null ? streams.size() : 0;
    }
}
