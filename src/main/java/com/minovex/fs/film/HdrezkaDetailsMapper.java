/*
 * Applies stored film fixes to one loaded film, taking the context from the owning
 * HdrezkaDetailsLoader.
 */
package com.minovex.fs.film;

import com.minovex.fs.database.FilmFixesImporter;

import dkc.video.services.hdrezka.HdrezkaFilmDetails;

class HdrezkaDetailsMapper implements io.reactivex.functions.Function<HdrezkaFilmDetails, io.reactivex.ObservableSource<HdrezkaFilmDetails>> {
    final HdrezkaDetailsLoader loader;

    HdrezkaDetailsMapper(HdrezkaDetailsLoader loader) {
        this.loader = loader;
    }

    @Override
    public io.reactivex.ObservableSource<HdrezkaFilmDetails> apply(HdrezkaFilmDetails film) throws Exception {
        // When applyFilmFixes emits nothing, defaultIfEmpty passes the unmodified film through.
        return FilmFixesImporter.applyFilmFixes(loader.context, film).toObservable().defaultIfEmpty(film);
    }
}
