/*
 * Second step of the backdrop lookup: takes the TMDB film fetched by BackdropLookup, writes its
 * backdrop to FilmRefStore for the lookup's film with the lookup's context, and passes the
 * backdrop on.
 */
package com.minovex.fs.film;

import android.text.TextUtils;

import com.minovex.fs.database.FilmRefStore;

import dkc.video.services.tmdb.TMDBFilm;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

class BackdropSaver implements Function<TMDBFilm, Observable<String>> {
    final BackdropLookup lookup;

    BackdropSaver(BackdropLookup lookup) {
        this.lookup = lookup;
    }

    @Override
    public Observable<String> apply(TMDBFilm tmdbFilm) {
        // A null film or a missing backdrop ends the chain empty, and nothing is stored.
        if (tmdbFilm == null || TextUtils.isEmpty(tmdbFilm.getBackdrop()))
            return Observable.empty();

        final String backDrop = tmdbFilm.getBackdrop();
        new FilmRefStore(lookup.context).setBackdrop(lookup.film, backDrop);

        return Observable.just(backDrop);
    }
}
