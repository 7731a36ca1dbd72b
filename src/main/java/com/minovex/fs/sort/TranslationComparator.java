package com.minovex.fs.sort;

import com.minovex.fs.sources.VideoSources;

import dkc.video.services.entities.SeasonTranslation;

import java.util.Comparator;

/**
 * Translation order with the same priority steps as VideoComparator2: seen first, then the
 * target language, lower source priority and lower source id.
 */
public class TranslationComparator<T extends SeasonTranslation> implements Comparator<T> {

    private int languageId = 2;

    public TranslationComparator(int languageId) {
        this.languageId = languageId;
    }

    @Override
    public int compare(T o1, T o2) {
        int result = VideoComparator2.compareLongs(o1.getSeen(), o2.getSeen());
        if (result == 0)
            result = VideoComparator2.compareLanguage(o1.getLanguageId(), o2.getLanguageId(), languageId);
        if (result == 0)
            result = VideoComparator2.compareInts(VideoSources.getPriority(o2.getSourceId()), VideoSources.getPriority(o1.getSourceId()));
        if (result == 0)
            result = VideoComparator2.compareInts(o2.getSourceId(), o1.getSourceId());
        return result;
    }
}
