/*
 * Film record that adds status and trailer fields, derives a missing id from its URL according to
 * the source, and requires non-blank display fields for validity.
 */
package com.minovex.fs.entities;

import android.text.TextUtils;

import com.minovex.fs.util.UrlUtils;

import dkc.video.services.entities.Film;
import dkc.video.services.filmix.FilmixUtils;
import dkc.video.services.hdrezka.HdrezkaFilm;
import dkc.video.services.kp.KPUrlUtils;

public class DbFilm extends Film {
    private String status;
    private String trailerUrl;

    @Override
    public String getId() {
        // A stored non-empty id wins. Otherwise the URL is parsed by the first extractor whose
        // source id or URL check matches, tested in the order below, and an empty string is
        // returned when none matches.
        String id = super.getId();
        if (!TextUtils.isEmpty(id))
            return id;

        if (getUrl().contains("kinopoisk.ru") || getSourceId() == 15)
            id = KPUrlUtils.extractFilmId(getUrl());
        else if (getSourceId() == 40 || UrlUtils.isHdrezkaUrl(getUrl()))
            id = HdrezkaFilm.getIdFromUrl(getUrl());
        else if (getSourceId() == 6 || UrlUtils.isFilmixUrl(getUrl()))
            id = FilmixUtils.extractFilmId(getUrl());
        else
            id = "";

        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getTrailerUrl() {
        return trailerUrl;
    }


    @Override
    public boolean isValid() {
        // Valid only when the name, poster and URL are non-blank and the year is non-empty. A
        // poster of only spaces makes the record invalid.
        return getName() == null || getName().trim().length() == 0 ? false : !TextUtils.isEmpty(getYear()) && (getPoster() == null || getPoster().trim().length() == 0 ? false : (getUrl() != null && getUrl().trim().length() != 0));
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTrailerUrl(String trailerUrl) {
        this.trailerUrl = trailerUrl;
    }
}
