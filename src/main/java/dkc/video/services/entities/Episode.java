package dkc.video.services.entities;

/**
 * A Video that is one episode of a season; translationId is the id of its SeasonTranslation.
 */
public class Episode extends Video {
    private int season = 0;
    private int episode = 0;
    private String translationId;

    public Episode() {
    }

    public int getEpisode() {
        return episode;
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

    public void setSeason(int season) {
        this.season = season;
    }

    public void setTranslationId(String translationId) {
        this.translationId = translationId;
    }
}
