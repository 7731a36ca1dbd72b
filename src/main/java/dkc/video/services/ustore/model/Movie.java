package dkc.video.services.ustore.model;

import java.io.Serializable;

/**
 * One search_by_id hit (Api.videosByKpId / videosByImdb).
 */
public class Movie implements Serializable {
    public String id;
    public String title;
    public String iframe_url;
}
