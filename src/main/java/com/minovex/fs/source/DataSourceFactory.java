package com.minovex.fs.source;

import android.content.Context;

import dkc.video.services.entities.Film;
import dkc.video.services.entities.FilmRef;
import dkc.video.services.entities.FilmsPageable;

import io.reactivex.Observable;

import java.util.ArrayList;

/**
 * Picks the VideoSource of the current catalog (CatalogHelper.getCatalogId): 1 Hdrezka,
 * 2 Filmix, any other Kinopoisk.
 */
public class DataSourceFactory {

    private final VideoSource source;

    private DataSourceFactory(VideoSource source) {
        this.source = source;
    }

    public static VideoSource getSource(Context context) {
        int catalogId = CatalogHelper.getCatalogId(context);
        if (catalogId == 1) return new HdrezkaSource(context);
        if (catalogId == 2) return new FilmixSource(context);
        return new KinopoiskSource(context);
    }

    public static VideoSource getVideoSource(Context context) {
        return getSource(context);
    }

    public static DataSourceFactory getInstance(Context context) {
        return new DataSourceFactory(getSource(context));
    }

    public static DataSourceFactory create(Context context) {
        return new DataSourceFactory(getSource(context));
    }

    public Observable<ArrayList<Film>> getFilms() {
        return source.getPopularFilms();
    }

    public Observable<Film> getFilm(Film film, boolean isSeries) {
        return source.loadFilmDetails(film, isSeries);
    }

    public Observable<FilmsPageable> getCategoryFilms(int category, ArrayList<FilmRef> refs, int page) {
        return source.getFilteredFilms(category, refs, page);
    }
}
