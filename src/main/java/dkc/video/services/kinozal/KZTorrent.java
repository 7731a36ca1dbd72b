package dkc.video.services.kinozal;

import dkc.video.services.entities.Torrent;

/**
 * A search row with its details page URL and its category id; video is set for film, series
 * and cartoon categories.
 */
public class KZTorrent extends Torrent {
    private String details;
    private int catId;
    private boolean video;

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setCatId(int catId) {
        this.catId = catId;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }
}
