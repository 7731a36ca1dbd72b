package dkc.video.services.moonwalk.model;

import dkc.video.services.entities.Episode;

/**
 * An episode whose streams are looked up by its token when it is played.
 */
public class MoonwalkEpisode extends Episode {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
