package dkc.video.services.kp.model;

import dkc.video.services.entities.ItemsResponse;

/**
 * The trailers of a film's trailer page and the page's default trailer url.
 */
public class KPVideos extends ItemsResponse<KPTrailer> {
    private String defaultTrailer;

    public void setDefaultTrailer(String defaultTrailer) {
        this.defaultTrailer = defaultTrailer;
    }
}
