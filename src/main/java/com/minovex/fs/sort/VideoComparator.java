package com.minovex.fs.sort;

import dkc.video.services.entities.Episode;
import dkc.video.services.entities.Video;

import java.util.Comparator;

/**
 * Orders episodes by season, then episode number. Ascending, as its callers take it, puts the
 * newest first; otherwise the oldest comes first. Other videos keep their order.
 */
public class VideoComparator implements Comparator<Video> {

    private final boolean ascending;

    public VideoComparator(boolean ascending) {
        this.ascending = ascending;
    }

    @Override
    public int compare(Video o1, Video o2) {
        if (!(o1 instanceof Episode) || !(o2 instanceof Episode))
            return 0;
        Episode e1 = (Episode) o1;
        Episode e2 = (Episode) o2;
        int result = Integer.compare(e1.getSeason(), e2.getSeason());
        if (result == 0)
            result = Integer.compare(e1.getEpisode(), e2.getEpisode());
        return ascending ? -result : result;
    }
}
