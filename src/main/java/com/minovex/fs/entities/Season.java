/*
 * Serializable per-season counters for a series, with value equality.
 */
package com.minovex.fs.entities;

import java.io.Serializable;

public class Season implements Serializable {
    public boolean hasSeenEpisodes = false;
    public int episodes = 0;
    public int seasonNum = 0;


    public Season() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (getClass() != o.getClass()) return false;
        Season season = (Season) o;
        if (seasonNum != season.seasonNum) return false;
        if (episodes != season.episodes) return false;
        return hasSeenEpisodes == season.hasSeenEpisodes;
    }

    @Override
    public int hashCode() {
        // Leaving hasSeenEpisodes out keeps equal seasons at equal hashes. Season 2 with 5
        // episodes hashes to 2005.
        return 1000 * seasonNum + episodes;
    }


    public Season(int seasonNum) {
        this.seasonNum = seasonNum;
    }
}
