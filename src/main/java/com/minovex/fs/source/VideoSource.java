package com.minovex.fs.source;

import com.minovex.fs.data.app.Suggestion;
import com.minovex.fs.entities.FilmsResponse;

import dkc.video.services.entities.Film;
import dkc.video.services.entities.FilmRef;
import dkc.video.services.entities.FilmsPageable;

import io.reactivex.k_2;

import java.util.ArrayList;

/**
 * Each implementation reports a source id and a catalog id. FilmixSource returns 6 and 2, and
 * KinopoiskSource returns 15 and 0.
 */
public interface VideoSource {

    int getSourceId();

    int getCatalogId();

    k_2<ArrayList<Film>> getPopularFilms();

    k_2<FilmsPageable> getFilteredFilms(int category, ArrayList<FilmRef> filter, int page);

    k_2<Film> getFilmByUrl(String url);

    k_2<Film> resolveFilm(Film film, boolean needSync);

    k_2<Film> loadFilmDetails(Film film, boolean fast);

    k_2<FilmsResponse> searchFilms(String query, int page);

    k_2<ArrayList<Suggestion>> suggest(String query);
}
