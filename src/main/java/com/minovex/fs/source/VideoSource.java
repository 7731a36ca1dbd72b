/*
 * Common contract of FilmixSource and KinopoiskSource; each data method returns an RxJava
 * Observable, which may complete without emitting when a source has nothing to give.
 */
package com.minovex.fs.source;

import com.minovex.fs.data.app.Suggestion;
import com.minovex.fs.entities.FilmsResponse;

import dkc.video.services.entities.Film;
import dkc.video.services.entities.FilmRef;
import dkc.video.services.entities.FilmsPageable;

import io.reactivex.Observable;

import java.util.ArrayList;

public interface VideoSource {

    int getSourceId();

    /**
     * Catalog number as used by CatalogHelper; KinopoiskSource returns 0, which is not one of its
     * catalogs.
     */
    int getCatalogId();

    Observable<ArrayList<Film>> getPopularFilms();

    Observable<FilmsPageable> getFilteredFilms(int category, ArrayList<FilmRef> filter, int page);

    Observable<Film> getFilmByUrl(String url);

    Observable<Film> resolveFilm(Film film, boolean needSync);

    Observable<Film> loadFilmDetails(Film film, boolean isSeries);

    Observable<FilmsResponse> searchFilms(String query, int page);

    Observable<ArrayList<Suggestion>> suggest(String query);
}
