package dkc.video.services.entities;

import java.io.Serializable;

/**
 * The newest season and episode out so far; 0 when unknown.
 */
public class ShowStatus implements Serializable {
    private int lastSeason = 0;
    private int lastEpisode = 0;
    private boolean seasonFinished = false;
    private boolean showFinished = false;

    public ShowStatus() {
    }

    public ShowStatus(int lastSeason, int lastEpisode) {
        this.lastSeason = lastSeason;
        this.lastEpisode = lastEpisode;
    }

    public int getLastEpisode() {
        return lastEpisode;
    }

    public int getLastSeason() {
        return lastSeason;
    }

    public boolean isSeasonFinished() {
        return seasonFinished;
    }

    public boolean isShowFinished() {
        return showFinished;
    }

    public void setLastEpisode(int lastEpisode) {
        this.lastEpisode = lastEpisode;
    }

    public void setLastSeason(int lastSeason) {
        this.lastSeason = lastSeason;
    }

    public void setShowFinished(boolean showFinished) {
        this.showFinished = showFinished;
    }
}
