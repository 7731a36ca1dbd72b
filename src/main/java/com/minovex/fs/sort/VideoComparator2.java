/*
 * Orders videos, with negative meaning o1 comes first. It ranks the higher seen value first, then
 * downloadable ones, the preferred language, lower source priority, lower source id and lower
 * translation type. Its static helpers are shared with TorrentVideoComparator.
 */
package com.minovex.fs.sort;

import com.minovex.fs.sources.VideoSources;

import dkc.video.services.entities.Video;

import java.util.Comparator;

/**
 * Video comparator with applied priority steps
 */
public class VideoComparator2 implements Comparator<Video> {

    private int languageId = 2;

    public VideoComparator2(int languageId) {
        this.languageId = languageId;
    }

    /**
     * The target language ranks first and 5 counts as 2; otherwise lower ids come first, e.g. with
     * target 2, ids 3 and 4 give -1, so 3 leads.
     */
    public static int compareLanguage(int langId1, int langId2, int targetLangId) {
        int result;
        // language 5 is ranked the same as language 2
        if (langId1 == 5) langId1 = 2;
        if (langId2 == 5) langId2 = 2;
        if (langId2 == langId1)
            result = 0;
        else if (langId1 == targetLangId)
            result = -1;
        else if (langId2 == targetLangId)
            result = 1;
        else
            result = compareInts(langId2, langId1);
        return result;
    }

    @Override
    public int compare(Video o1, Video o2) {
        int result = compareLongs(o1.getSeen(), o2.getSeen());
        if (result != 0)
            return result;
        result = compareInts(o1.isDownloadable() ? 1 : 0, o2.isDownloadable() ? 1 : 0);
        if (result == 0)
            result = compareLanguage(o1.getLanguageId(), o2.getLanguageId(), languageId);
        if (result == 0)
            result = compareInts(VideoSources.getPriority(o2.getSourceId()), VideoSources.getPriority(o1.getSourceId()));
        if (result == 0)
            result = compareInts(o2.getSourceId(), o1.getSourceId());
        if (result == 0)
            result = compareInts(o2.getTranslationType(), o1.getTranslationType());
        return result;
    }

    /**
     * The larger value sorts first, so compareInts(3, 5) is 1; callers swap the arguments to get
     * ascending order.
     */
    public static int compareInts(int d1, int d2) {
        return (d2 > d1) ? 1 : (d1 > d2) ? -1 : 0;
    }

    public static int compareLongs(long d1, long d2) {
        return (d2 > d1) ? 1 : (d1 > d2) ? -1 : 0;
    }
}
