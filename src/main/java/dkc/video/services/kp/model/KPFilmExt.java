/*
 * Extends KPFilmInfo with lists of similar, sequel and related films and a numeric season count.
 * The copy constructor takes each field from an existing KPFilmInfo, sharing the same object
 * references for creators, gallery, seriesInfo and ratingData. A null source leaves every default
 * in place.
 */
package dkc.video.services.kp.model;

import android.text.TextUtils;

import java.util.ArrayList;

public class KPFilmExt extends KPFilmInfo {
    public ArrayList<KPFilmInfoBase> similarFilms;
    public ArrayList<KPFilmInfoBase> sequelsAndPrequels;
    public ArrayList<KPFilmInfoBase> relatedFilms;
    public int totalSeasons = 0;

    public KPFilmExt() {
        super();
    }

    public KPFilmExt(KPFilmInfo film){
        super();
        if (film != null){
            this.id = film.id;
            this.filmID = film.filmID;
            this.type = film.type;
            this.rating = film.rating;
            this.ratingVoteCount = film.ratingVoteCount;
            this.nameRU = film.nameRU;
            this.nameEN = film.nameEN;
            this.description = film.description;
            this.filmLength = film.filmLength;
            this.year = film.year;
            this.country = film.country;
            this.genre = film.genre;
            this.source = film.source;
            // Stores the result of isSerial() rather than the raw flag, so a serial detected from
            // the type or name becomes an explicit true here.
            this.serial = film.isSerial();
            this.videoURL = film.videoURL;
            this.ratingData = film.ratingData;
            this.hasSimilarFilms = film.hasSimilarFilms;
            this.hasSequelsAndPrequelsFilms = film.hasSequelsAndPrequelsFilms;
            this.hasRelatedFilms = film.hasRelatedFilms;
            this.ratingMPAA = film.ratingMPAA;
            this.slogan = film.slogan;
            this.ratingAgeLimits = film.ratingAgeLimits;
            this.creators = film.creators;
            this.seriesInfo = film.seriesInfo;
            this.gallery = film.gallery;
            // totalSeasons is parsed only from a non-empty, digits-only string, so "5" gives 5
            // while "5+" or an empty value leaves it at 0.
            if (seriesInfo != null && !TextUtils.isEmpty(seriesInfo.totalSeasons)
                    && TextUtils.isDigitsOnly(film.seriesInfo.totalSeasons)){
                totalSeasons = Integer.parseInt(film.seriesInfo.totalSeasons);
            }
        }
    }
}
