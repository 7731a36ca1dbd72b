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

import io.reactivex.k_2;
import io.reactivex.y.g_2;
import io.reactivex.y.h_2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Source 15 with catalog 0. Popular and filtered lists always return k_2.E().
 */
public class KinopoiskSource implements VideoSource {

    private final WeakReference<Context> contextRef;

    public KinopoiskSource(Context context) {
        contextRef = new WeakReference<>(context);
    }

    @Override
    public k_2<ArrayList<Film>> getPopularFilms() {
        return k_2.E();
    }

    @Override
    public k_2<FilmsPageable> getFilteredFilms(int category, ArrayList<FilmRef> filter, int page) {
        return k_2.E();
    }

    @Override
    public k_2<Film> getFilmByUrl(String url) {
        // Unlike FilmixSource, there is no category gate. An empty extracted id returns k_2.E().
        String kpId = KPUrlUtils.extractFilmId(url);
        if (!TextUtils.isEmpty(kpId)) {
            return KinopoiskSearch.getFilmById(contextRef.get(), kpId);
        }
        return k_2.E();
    }

    @Override
    public k_2<Film> resolveFilm(Film film, boolean needSync) {
        // The fast flag is the series check. Each found film is fetched again through its url, and
        // needSync is not used.
        return loadFilmDetails(film, FilmLookup.isSeries(film))
                .L(new g_2<Film, k_2<Film>>() {
                    @Override
                    public k_2<Film> apply(Film film) {
                        return getFilmByUrl(film.getUrl());
                    }
                }).H(new h_2<Film>() {
                    @Override
                    public boolean c(Film film) {
                        return film != null;
                    }
                });
    }

    @Override
    public k_2<Film> loadFilmDetails(Film film, boolean fast) {
        return KinopoiskSearch.findFilmForSuggestion(contextRef.get(), film)
                .H(new h_2<Film>() {
                    @Override
                    public boolean c(Film film) {
                        return film != null;
                    }
                });
    }

    @Override
    public k_2<FilmsResponse> searchFilms(String title, int page) {
        // Delegated unchanged to KinopoiskSearch, with no category gate or result predicate.
        return KinopoiskSearch.searchFilms(contextRef.get(), title, page);
    }

    @Override
    public k_2<ArrayList<Suggestion>> suggest(String query) {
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
