/*
 * Resolves a film's runtime in minutes from the Refs that FilmLookup.loadRuntime fetches through
 * VBDbClient, trying sources in order and stopping at the first positive value. A runtime already
 * in the refs is returned as is. Otherwise TMDB is queried, then TVDB, then the refs.kp film
 * through VBDbClient.
 */
package com.minovex.fs.film;

import android.content.Context;
import android.text.TextUtils;

import com.minovex.fs.util.CommonUtils;

import dkc.video.services.entities.Film;
import dkc.video.services.kp.model.KPFilmInfo;
import dkc.video.services.tmdb.TMDBFilm;
import dkc.video.services.tmdb.TmdbSource;
import dkc.video.services.tvdb2.TVDBSeries;
import dkc.video.services.tvdb2.TvdbDataSource;
import dkc.video.services.vbdb.Refs;
import dkc.video.services.vbdb.VBDbClient;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

final class RuntimeLookup implements Function<Refs, Observable<Integer>> {
    final Context context;
    final Film film;

    RuntimeLookup(Context context, Film film) {
        this.context = context;
        this.film = film;
    }

    @Override
    public Observable<Integer> apply(Refs refs) {
        if (refs == null)
            return Observable.empty();

        if (refs.getFilmRuntime() > 0)
            return Observable.just(refs.getFilmRuntime());

        Observable<TMDBFilm> tmdbFilmSearch = Observable.empty();
        // refs.tmdbshow wins over refs.tmdb and is always fetched as a series; refs.tmdb is
        // fetched with refs.serial as the series flag.
        if (!TextUtils.isEmpty(refs.tmdbshow))
            tmdbFilmSearch = new TmdbSource("en-US").getTmdbFilm(refs.tmdbshow, true);
        else if (!TextUtils.isEmpty(refs.tmdb))
            tmdbFilmSearch = new TmdbSource("en-US").getTmdbFilm(refs.tmdb, refs.serial);

        // The TMDB runtime comes first, and the TVDB series runtime is used if that is empty and
        // refs.tvdb is set. Only these two pass through RuntimeSaver. The refs.kp fallback is
        // attached after that map, so a runtime from it, like one already in the refs, is returned
        // unsaved.
        return tmdbFilmSearch.flatMap(new Function<TMDBFilm, Observable<Integer>>() {
            @Override
            public Observable<Integer> apply(TMDBFilm f) {
                return f != null && f.getRuntime() > 0 ?
                        Observable.just(f.getRuntime()) : Observable.empty();
            }
        }).switchIfEmpty(
                TextUtils.isEmpty(refs.tvdb) ?
                        Observable.empty()
                        : new TvdbDataSource(context)
                        .getSeries(refs.tvdb)
                        .flatMap(new Function<TVDBSeries, Observable<Integer>>() {
                            @Override
                            public Observable<Integer> apply(TVDBSeries series) {
                                return series != null && series.getRuntime() > 0 ?
                                        Observable.just(series.getRuntime()) : Observable.empty();
                            }
                        })
        ).map(new RuntimeSaver(this)).switchIfEmpty(
            TextUtils.isEmpty(refs.kp) ?
            Observable.empty()
            : new VBDbClient(context)
                    .fetchKpFilm(refs.kp)
                    .flatMap(new Function<KPFilmInfo, Observable<Integer>>() {
                        @Override
                        public Observable<Integer> apply(KPFilmInfo info) {
                            if (info != null && !TextUtils.isEmpty(info.filmLength)) {
                                // filmLength is parsed and divided by 60000, so 7200000 gives 120;
                                // anything under 60000 gives 0, and the stream ends empty.
                                int runtime = CommonUtils.parseDurationMillis(info.filmLength) / 60000;
                                if (runtime > 0) {
                                    return Observable.just(runtime);
                                }
                            }
                            return Observable.empty();
                        }
                    })
        );

    }
}
