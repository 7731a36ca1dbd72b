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

import io.reactivex.k_2;
import io.reactivex.y.g_2;

/**
 * Resolves a runtime from refs in this order: the ref's own runtime, TMDB, TVDB, then the KP film
 * length. A value of 0 or less counts as missing throughout.
 */
final class RuntimeLookup implements g_2<Refs, k_2<Integer>> {
    final Context context;
    final Film film;

    RuntimeLookup(Context context, Film film) {
        this.context = context;
        this.film = film;
    }

    @Override
    public k_2<Integer> apply(Refs refs) {
        if (refs == null)
            return k_2.E();

        if (refs.getFilmRuntime() > 0)
            return k_2.T(refs.getFilmRuntime());

        k_2<TMDBFilm> tmdbFilmSearch = k_2.E();
        // The TMDB show id takes precedence and is always queried as a series; the plain tmdb id
        // uses refs.serial.
        if (!TextUtils.isEmpty(refs.tmdbshow))
            tmdbFilmSearch = new TmdbSource("en-US").getTmdbFilm(refs.tmdbshow, true);
        else if (!TextUtils.isEmpty(refs.tmdb))
            tmdbFilmSearch = new TmdbSource("en-US").getTmdbFilm(refs.tmdb, refs.serial);

        return tmdbFilmSearch.L(new g_2<TMDBFilm, k_2<Integer>>() {
            @Override
            public k_2<Integer> apply(TMDBFilm f) {
                return f != null && f.getRuntime() > 0 ?
                        k_2.T(f.getRuntime()) : k_2.E();
            }
        }).r0(
                TextUtils.isEmpty(refs.tvdb) ?
                        k_2.E()
                        : new TvdbDataSource(context)
                        .getSeries(refs.tvdb)
                        .L(new g_2<TVDBSeries, k_2<Integer>>() {
                            @Override
                            public k_2<Integer> apply(TVDBSeries series) {
                                return series != null && series.getRuntime() > 0 ?
                                        k_2.T(series.getRuntime()) : k_2.E();
                            }
                        })
        ).V(new RuntimeSaver(this)).r0(
            TextUtils.isEmpty(refs.kp) ?
            k_2.E()
            : new VBDbClient(context)
                    .fetchKpFilm(refs.kp)
                    .L(new g_2<KPFilmInfo, k_2<Integer>>() {
                        @Override
                        public k_2<Integer> apply(KPFilmInfo info) {
                            if (info != null && !TextUtils.isEmpty(info.filmLength)) {
                                int runtime = CommonUtils.parseDurationMillis(info.filmLength);
                                if (runtime > 0) {
                                    return k_2.T(runtime);
                                }
                            }
                            return k_2.E();
                        }
                    })
        );

    }
}
