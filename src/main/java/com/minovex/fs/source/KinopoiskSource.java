/*
 * Adapts KinopoiskSearch to the VideoSource interface as a lookup-only source: it offers search,
 * suggestions and single-film lookup but no browsable lists. resolveFilm chains loadFilmDetails
 * into getFilmByUrl, so a film is first matched by search and then reloaded by the id found in the
 * matched URL. No method here checks AppSettings categories, and the weakly held Context may be
 * null when it is passed on.
 */
package com.minovex.fs.source;

import android.content.Context;
import android.text.TextUtils;

import com.minovex.fs.data.app.Suggestion;
import com.minovex.fs.entities.FilmsResponse;
import com.minovex.fs.film.FilmLookup;

import dkc.video.services.entities.Film;
import dkc.video.services.entities.FilmRef;
import dkc.video.services.entities.FilmsPageable;
import dkc.video.services.kp.KPUrlUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Source 15 with catalog 0. Popular and filtered lists always return Observable.empty().
 */
public class KinopoiskSource implements VideoSource {

    private final WeakReference<Context> contextRef;

    public KinopoiskSource(Context context) {
        contextRef = new WeakReference<>(context);
    }

    @Override
    public Observable<ArrayList<Film>> getPopularFilms() {
        return Observable.empty();
    }

    @Override
    public Observable<FilmsPageable> getFilteredFilms(int category, ArrayList<FilmRef> filter, int page) {
        return Observable.empty();
    }

    @Override
    public Observable<Film> getFilmByUrl(String url) {
        // Unlike FilmixSource, there is no category gate. An empty extracted id returns Observable.empty().
        String kpId = KPUrlUtils.extractFilmId(url);
        if (!TextUtils.isEmpty(kpId)) {
            return KinopoiskSearch.getFilmById(contextRef.get(), kpId);
        }
        return Observable.empty();
    }

    @Override
    public Observable<Film> resolveFilm(Film film, boolean needSync) {
        // needSync has no effect here; the series flag comes from FilmLookup.isSeries, and each
        // matched film is reloaded by its URL, where a URL without an extractable id yields
        // nothing.
        return loadFilmDetails(film, FilmLookup.isSeries(film))
                .flatMap(new Function<Film, Observable<Film>>() {
                    @Override
                    public Observable<Film> apply(Film film) {
                        return getFilmByUrl(film.getUrl());
                    }
                }).filter(new Predicate<Film>() {
                    @Override
                    public boolean test(Film film) {
                        // Nulls are dropped after the second lookup as well, so only reloaded
                        // films are emitted.
                        return film != null;
                    }
                });
    }

    @Override
    public Observable<Film> loadFilmDetails(Film film, boolean isSeries) {
        return KinopoiskSearch.findFilmForSuggestion(contextRef.get(), film)
                .filter(new Predicate<Film>() {
                    @Override
                    public boolean test(Film film) {
                        return film != null;
                    }
                });
    }

    @Override
    public Observable<FilmsResponse> searchFilms(String title, int page) {
        // Paging, errors and empty results are left to KinopoiskSearch.
        return KinopoiskSearch.searchFilms(contextRef.get(), title, page);
    }

    @Override
    public Observable<ArrayList<Suggestion>> suggest(String query) {
        return KinopoiskSearch.suggestFilms(contextRef.get(), query);
    }

    @Override
    public int getSourceId() {
        return 15;
    }

    @Override
    public int getCatalogId() {
        return 0;
    }
}
