/*
 * Holds the result of parsing an embed page, mainly filled in by EmbedResultConverter. The stream
 * and subtitle lists start empty and are handed out live, so callers add to them directly instead
 * of using setters. setNote accepts a value but does not store it.
 */
package dkc.video.services.embed;

import dkc.video.services.entities.VideoStream;

import java.util.ArrayList;
import java.util.List;

public class EmbedResult {
    private String url = null;
    private int quality;
    private List<VideoStream> streams = new ArrayList<>();
    private List<String> subtitles = new ArrayList<>();
    private String title;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    /**
     * Returns the live list, not a copy. EmbedResultConverter appends parsed streams straight into
     * it.
     */
    public List<VideoStream> getStreams() {
        return streams;
    }

    public List<String> getSubtitles() {
        return subtitles;
    }

    /**
     * The body is empty, so the note is discarded.
     */
    public void setNote(String note) {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
