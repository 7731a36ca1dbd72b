/*
 * Turns a TMDB id into a backdrop stream for one film. A non-empty id fetches the TMDB entry, as a
 * series when FilmLookup.isSeries says so, and BackdropSaver then stores and emits its backdrop.
 */
package com.minovex.fs.film;

import android.content.Context;
import android.text.TextUtils;

import dkc.video.services.entities.Film;
import dkc.video.services.tmdb.TmdbSource;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

class BackdropLookup implements Function<String, Observable<String>> {
    final Film film;
    final Context context;

    BackdropLookup(FilmLookup loader, final Film film, final Context context) {
        this.film = film;
        this.context = context;
    }

    @Override
    public Observable<String> apply(String tmdbId) {
        // FilmLookup.loadTmdbId emits "" when it finds nothing, so that case ends here with no
        // value.
        if (!TextUtils.isEmpty(tmdbId)) {
            return new TmdbSource()
                    .getTmdbFilm(tmdbId, FilmLookup.isSeries(film))
                    .flatMap(new BackdropSaver(this));
        } else {
            return Observable.empty();
        }
    }
}
