package dkc.video.services.ustore.model;

import dkc.video.services.entities.Episode;

/**
 * An episode with the content id, hash and iframe its streams are loaded with.
 */
public class UstoreEpisode extends Episode {
    private String contentId;
    private String hash;
    private String iframe_url;

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getIframe_url() {
        return iframe_url;
    }

    public void setIframe_url(String iframe_url) {
        this.iframe_url = iframe_url;
    }
}
