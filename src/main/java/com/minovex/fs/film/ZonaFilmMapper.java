/*
 * Turns a found Zona film into a season translation for the stored season. A null film or an empty
 * name_id gives nothing; otherwise that season's episode list is fetched and handed to
 * ZonaSeasonMapper.
 */
package com.minovex.fs.film;

import android.text.TextUtils;

import dkc.video.services.entities.SeasonTranslation;
import dkc.video.services.zona.BaseZonaFilm;
import dkc.video.services.zona.ZonaApi;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

class ZonaFilmMapper implements Function<BaseZonaFilm, Observable<SeasonTranslation>> {
    final int season;

    ZonaFilmMapper(final int season) {this.season = season;}

    @Override
    public Observable<SeasonTranslation> apply(final BaseZonaFilm data) {
        if (data == null || TextUtils.isEmpty(data.name_id)) return Observable.empty();
        return new ZonaApi().getEpisodes(data.name_id, season)
            .flatMap(new ZonaSeasonMapper(this, data));
    }
}
