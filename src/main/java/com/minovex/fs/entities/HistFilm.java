package com.minovex.fs.entities;

/**
 * A history row that also tells whether the show has an unseen episode.
 */
public class HistFilm extends DbFilm {
    private boolean hasUnseenEpisode;

    public boolean isHasUnseenEpisode() {
        return hasUnseenEpisode;
    }

    public void setHasUnseenEpisode(boolean hasUnseenEpisode) {
        this.hasUnseenEpisode = hasUnseenEpisode;
    }
}
