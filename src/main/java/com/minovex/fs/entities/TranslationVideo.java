package com.minovex.fs.entities;

import dkc.video.services.entities.SeasonTranslation;
import dkc.video.services.entities.Video;

/**
 * A video listed under the translation it was loaded from; the translation's fields are copied so
 * the item shows as that translation.
 */
public class TranslationVideo extends SeasonTranslation {
    private final Video video;

    public TranslationVideo(SeasonTranslation translation, Video video) {
        this.video = video;
        if (translation != null) {
            setId(translation.getId());
            setShowId(translation.getShowId());
            setTitle(translation.getTitle());
            setSubtitle(translation.getSubtitle());
            setInfo(translation.getInfo());
            setLanguageId(translation.getLanguageId());
            setSourceId(translation.getSourceId());
            setSourceInfoId(translation.getSourceInfoId());
            setSeason(translation.getSeason());
            setType(translation.getType());
            setSeen(translation.getSeen());
            setIsPlus(translation.isPlus());
            setTotalEpisodes(translation.getTotalEpisodes());
        }
    }

    public Video getVideo() {
        return video;
    }
}
