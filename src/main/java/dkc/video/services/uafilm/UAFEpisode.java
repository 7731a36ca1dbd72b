/*
 * Serializable bean pairing a season and episode number with a translation id and the player URL
 * for that episode. It has plain getters and setters with no validation, so unset numbers stay 0
 * and unset strings stay null.
 */
package dkc.video.services.uafilm;

import java.io.Serializable;

public class UAFEpisode implements Serializable {

    private int season;
    private int episode;
    private String translationId;
    private String playerUrl;

    public int getEpisode() {
        return episode;
    }

    public String getPlayerUrl() {
        return playerUrl;
    }

    public int getSeason() {
        return season;
    }

    public String getTranslationId() {
        return translationId;
    }

    public void setEpisode(int episode) {
        this.episode = episode;
    }

    public void setPlayerUrl(String playerUrl) {
        this.playerUrl = playerUrl;
    }

    public void setSeason(int season) {
        this.season = season;
    }

    public void setTranslationId(String translationId) {
        this.translationId = translationId;
    }
}
