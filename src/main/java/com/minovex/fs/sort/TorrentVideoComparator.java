/*
 * Orders torrent videos with the higher seen value first, then by the chosen key: most leechers,
 * seeders or latest update first for "leech", "seed" and "new". "def" instead ranks the preferred
 * language, then lower priority, source id and info source id. Ties outside "def" go to the larger
 * file size first.
 */
package com.minovex.fs.sort;

import com.minovex.fs.sources.VideoSources;

import dkc.video.services.entities.TorrentVideo;

import java.util.Comparator;

public class TorrentVideoComparator implements Comparator<TorrentVideo> {

    /**
     * Any other value compares only by seen and file size.
     */
    private String sortBy = "def";
    private int languageId = 2;

    public TorrentVideoComparator(String sortBy, int languageId) {
        this.sortBy = sortBy;
        this.languageId = languageId;
    }

    @Override
    public int compare(TorrentVideo o1, TorrentVideo o2) {
        boolean isDef = false;
        int result = VideoComparator2.compareLongs(o1.getSeen(), o2.getSeen());
        if (result != 0)
            return result;

        if ("leech".equalsIgnoreCase(sortBy)) {
            result = VideoComparator2.compareInts(o1.getLeachers(), o2.getLeachers());
        } else if ("seed".equalsIgnoreCase(sortBy)) {
            result = VideoComparator2.compareInts(o1.getSeeders(), o2.getSeeders());
        } else if ("new".equalsIgnoreCase(sortBy)) {
            result = VideoComparator2.compareLongs(o1.getUpdated(), o2.getUpdated());
        } else if ("def".equalsIgnoreCase(sortBy)) {
            isDef = true;
            result = VideoComparator2.compareLanguage(o1.getLanguageId(), o2.getLanguageId(), languageId);
            if (result == 0)
                result = VideoComparator2.compareInts(VideoSources.getPriority(o2.getSourceId()), VideoSources.getPriority(o1.getSourceId()));
            if (result == 0)
                result = VideoComparator2.compareInts(o2.getSourceId(), o1.getSourceId());
            if (result == 0)
                result = VideoComparator2.compareInts(o2.getInfoSourceId(), o1.getInfoSourceId());
        }
        // Default mode never uses file size, so its ties stay equal.
        if (result == 0 && !isDef)
            result = VideoComparator2.compareLongs(o1.getFileSize(), o2.getFileSize());

        return result;
    }
}
