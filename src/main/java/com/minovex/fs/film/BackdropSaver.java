package com.minovex.fs.film;

import android.text.TextUtils;

import com.minovex.fs.database.FilmRefStore;

import dkc.video.services.tmdb.TMDBFilm;

import io.reactivex.k_2;
import io.reactivex.y.g_2;

/**
 * Stores a non-empty TMDB backdrop for the looked-up film and passes it on. A null film or empty
 * backdrop stores nothing.
 */
class BackdropSaver implements g_2<TMDBFilm, k_2<String>> {
    final BackdropLookup lookup;

    BackdropSaver(BackdropLookup lookup) {
        this.lookup = lookup;
    }

    @Override
    public k_2<String> apply(TMDBFilm tmdbFilm) {
        if (tmdbFilm == null || TextUtils.isEmpty(tmdbFilm.getBackdrop()))
            return k_2.E();

        final String backDrop = tmdbFilm.getBackdrop();
        new FilmRefStore(lookup.context).setBackdrop(lookup.film, backDrop);

        return k_2.T(backDrop);
    }
}
