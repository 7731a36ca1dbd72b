/*
 * Finds films and search suggestions for a query by chaining sources with switchIfEmpty. The chain
 * uses the source from DataSourceFactory, a fallback source picked by its catalog id, and
 * KinopoiskSearch, whose place in the chain depends on the isUseKpSearch setting. Each later
 * source is subscribed to only when the one before it completes without emitting.
 */
package com.minovex.fs.source;

import android.content.Context;

import com.minovex.fs.data.app.Suggestion;
import com.minovex.fs.entities.FilmsResponse;
import com.minovex.fs.film.FilmFilter;
import com.minovex.fs.util.AppSettings;

import dkc.video.services.entities.Film;

import io.reactivex.Observable;

import java.util.ArrayList;

public class FilmsLoader {

    private final Context context;

    public FilmsLoader(Context context) {
        this.context = context;
    }

    /**
     * Returns empty when no source is configured. The fallback is added only for page values up to
     * 1, so later pages come from the configured source alone.
     */
    private Observable<FilmsResponse> loadFilmsPage(String query, int page) {
        VideoSource source = DataSourceFactory.getVideoSource(context);
        if (source == null)
            return Observable.empty();
        VideoSource fallback = null;
        if (page <= 1) {
            if (source.getCatalogId() == 2)
                fallback = new HdrezkaSource(context);
            else if (source.getCatalogId() == 1)
                fallback = new FilmixSource(context);
        }

        return source.searchFilms(query, page)
                .switchIfEmpty(fallback != null ? fallback.searchFilms(query, page) : Observable.empty());
    }

    /**
     * haveResults is set from the unfiltered list, so it stays true even if FilmFilter then
     * removes every item. A null or empty list gives an empty response with haveResults left
     * unset.
     */
    static FilmsResponse buildResponse(Context context, ArrayList<Film> items) {
        FilmsResponse resp = new FilmsResponse();

        if (items != null && items.size() > 0) {
            resp.setHaveResults(true);
            FilmFilter.filterWithSettings(context, items, false,
                    AppSettings.isHideFinished(context), false,
                    AppSettings.isHideAnime(context), false);
            resp.addAll(items);
        }
        return resp;
    }

    private Observable<ArrayList<Suggestion>> loadSuggestions(String query) {
        VideoSource source = DataSourceFactory.getVideoSource(context);
        if (source == null)
            return Observable.empty();
        VideoSource fallback = null;
        if (source.getCatalogId() == 2)
            fallback = new HdrezkaSource(context);
        else if (source.getCatalogId() == 1)
            fallback = new FilmixSource(context);

        // Unlike loadFilmsPage, the fallback applies here regardless of page.
        // KinopoiskSearch.suggestFilmsWs is the last resort when both sources come up empty.
        return source.suggest(query)
                .switchIfEmpty(fallback != null ? fallback.suggest(query) : Observable.empty())
                .switchIfEmpty(KinopoiskSearch.suggestFilmsWs(context, query));
    }

    public Observable<FilmsResponse> getFilms(String query, int page) {
        if (AppSettings.isUseKpSearch(context))
            return KinopoiskSearch.searchFilms(context, query, page).switchIfEmpty(loadFilmsPage(query, page));
        // Both branches build the loadFilmsPage and KinopoiskSearch observables right away,
        // because Java evaluates the switchIfEmpty argument before any subscription.
        return loadFilmsPage(query, page).switchIfEmpty(KinopoiskSearch.searchFilms(context, query, page));
    }

    public FilmsResponse getFilmsBlocking(String query, int page) {
        try {
            // defaultIfEmpty guarantees one item, and the catch logs any error and returns an
            // empty response instead of throwing.
            return getFilms(query, page)
                    .defaultIfEmpty(new FilmsResponse()).blockingFirst(new FilmsResponse());
        } catch (Exception e) {
            timber.log.Timber.e(e);
            return new FilmsResponse();
        }
    }

    public Observable<ArrayList<Suggestion>> getSuggestions(String query) {
        if (AppSettings.isUseKpSearch(context))
            return KinopoiskSearch.suggestFilms(context, query).switchIfEmpty(loadSuggestions(query));
        return loadSuggestions(query).switchIfEmpty(KinopoiskSearch.suggestFilms(context, query));
    }


}
