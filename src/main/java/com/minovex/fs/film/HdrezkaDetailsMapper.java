package com.minovex.fs.film;

import com.minovex.fs.database.FilmFixesImporter;

import dkc.video.services.hdrezka.HdrezkaFilmDetails;

/**
 * Runs FilmFixesImporter.applyFilmFixes for the details, then emits the same details object.
 */
class HdrezkaDetailsMapper implements io.reactivex.y.g_2<HdrezkaFilmDetails, io.reactivex.n_2<HdrezkaFilmDetails>> {
    final HdrezkaDetailsLoader loader;

    HdrezkaDetailsMapper(HdrezkaDetailsLoader loader) {
        this.loader = loader;
    }

    @Override
    public io.reactivex.n_2<HdrezkaFilmDetails> apply(HdrezkaFilmDetails film) throws Exception {
        return FilmFixesImporter.applyFilmFixes(loader.context, film).G().x(film);
    }
}
