package com.minovex.fs.data.sort;

import com.minovex.fs.entities.Season;

import java.util.Comparator;

/**
 * Orders seasons by number, ascending or descending.
 */
public class SeasonComparator implements Comparator<Season> {
    private final boolean ascending;

    public SeasonComparator(boolean ascending) {
        this.ascending = ascending;
    }

    @Override
    public int compare(Season s1, Season s2) {
        int result = Integer.compare(s1.seasonNum, s2.seasonNum);
        return ascending ? result : -result;
    }
}
