package dkc.video.services.moonwalk.model;

import dkc.video.services.entities.SeasonTranslation;

public class MoonwalkSeasonTranslation extends SeasonTranslation {
    private String token;

    public void setToken(String token) {
        this.token = token;
    }
}
