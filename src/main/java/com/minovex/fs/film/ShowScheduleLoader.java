/*
 * Builds a show's episode schedule, or one season of it, from TVDB, Filmix or Kinopoisk, tried in
 * that order. It moves to the next source only when the current one emits nothing. Each source
 * loader drops empty schedules and turns errors into empty streams, so an empty source and a
 * failed request both lead to the next one. The TVDB series id comes from FilmLookup.findSeriesId,
 * the Filmix id from FilmixSource.resolveFilmId and the Kinopoisk id from KinopoiskSearch. Full
 * schedules get their seen flags from WatchHistoryDb through markSeenEpisodes.
 */
package com.minovex.fs.film;

import com.minovex.fs.database.WatchHistoryDb;
import android.content.Context;
import android.text.TextUtils;

import com.minovex.fs.source.KinopoiskSearch;
import com.minovex.fs.util.AppSettings;
import com.uwetrottmann.thetvdb.entities.Episode;

import dkc.video.services.entities.Film;
import dkc.video.services.entities.ShowSchedule;
import dkc.video.services.kp.KPWSApi;
import dkc.video.services.tvdb2.TvdbDataSource;

import java.util.List;

public class ShowScheduleLoader {

    /**
     * Resolves the Filmix id and loads its schedule. An empty id, or a schedule with no seasons,
     * gives an empty stream.
     */
    protected static io.reactivex.Observable<ShowSchedule> loadTitleSchedule(final Context context, final Film film) {
        return FilmixSource
                .resolveFilmId(context, film, true)
                .filter(new io.reactivex.functions.Predicate<String>() {
                    @Override
                    public boolean test(String id) throws Exception {
                        return !TextUtils.isEmpty(id);
                    }
                })
                .flatMap(new io.reactivex.functions.Function<String, io.reactivex.ObservableSource<ShowSchedule>>() {
                    @Override
                    public io.reactivex.ObservableSource<ShowSchedule> apply(String id) throws Exception {
                        return FilmixSource.createApi(context).getSchedule(id);
                    }
                })
                .filter(new io.reactivex.functions.Predicate<ShowSchedule>() {
                    @Override
                    public boolean test(ShowSchedule schedule) {
                        return schedule != null && schedule.size() > 0;
                    }
                })
                .onErrorResumeNext(io.reactivex.Observable.empty());
    }

    private static io.reactivex.Observable<ShowSchedule> loadKpSchedule(final Context context, final Film film) {
        // This tier is used only when AppSettings.isNotUkrainian returns true; otherwise it is
        // always empty.
        if (!AppSettings.isNotUkrainian(context)) return io.reactivex.Observable.empty();

        return KinopoiskSearch
                .findFilmId(film, context)
                .flatMap(new io.reactivex.functions.Function<String, io.reactivex.Observable<ShowSchedule>>() {
                    @Override
                    public io.reactivex.Observable<ShowSchedule> apply(String id) {
                        // An empty id from the search makes no request.
                        if (!TextUtils.isEmpty(id))
                            return KPWSApi.getShowSchedule(id);
                        else return io.reactivex.Observable.empty();
                    }
                })
                .filter(new io.reactivex.functions.Predicate<ShowSchedule>() {
                    @Override
                    public boolean test(ShowSchedule schedule) {
                        return schedule != null && schedule.size() > 0;
                    }
                })
                .onErrorResumeNext(io.reactivex.Observable.empty());
    }

    /**
     * Tries the TVDB season first, then the Filmix schedule, then the Kinopoisk schedule. The last
     * two tiers load the whole schedule and keep only season seasonNum. Unlike getSchedule, no
     * seen flags are applied here.
     */
    public static io.reactivex.Observable<ShowSchedule.Season> getSeason(final Context context, final Film film, final int seasonNum) {
        return loadSeason(context, film, seasonNum)
                .switchIfEmpty(loadTitleSchedule(context, film)
                        .flatMap(new io.reactivex.functions.Function<ShowSchedule, io.reactivex.ObservableSource<ShowSchedule.Season>>() {
                            @Override
                            public io.reactivex.ObservableSource<ShowSchedule.Season> apply(ShowSchedule s) throws Exception {
                                if (s != null) {
                                    ShowSchedule.Season season = s.getSeasonByNum(seasonNum);
                                    // A schedule without this season number gives empty, which
                                    // lets the next source run.
                                    if (season != null) return io.reactivex.Observable.just(season);
                                }
                                return io.reactivex.Observable.empty();
                            }
                        })
                )
                .switchIfEmpty(loadKpSchedule(context, film)
                        .flatMap(new io.reactivex.functions.Function<ShowSchedule, io.reactivex.ObservableSource<ShowSchedule.Season>>() {
                            @Override
                            public io.reactivex.ObservableSource<ShowSchedule.Season> apply(ShowSchedule s) throws Exception {
                                if (s != null) {
                                    ShowSchedule.Season season = s.getSeasonByNum(seasonNum);
                                    if (season != null) return io.reactivex.Observable.just(season);
                                }
                                return io.reactivex.Observable.empty();
                            }
                        })
                )
                ;
    }

    /**
     * Source order: TVDB through the looked-up series id, then Filmix, then Kinopoisk. Whichever
     * schedule is used gets its seen flags from WatchHistoryDb.
     */
    public static io.reactivex.Observable<ShowSchedule> getSchedule(final Context context, final Film film) {
        // Each fallback stage is built at once but subscribed to only when the stage before it
        // emitted nothing.
        return loadScheduleFromTitle(context, film)
                .switchIfEmpty(loadTitleSchedule(context, film))
                .switchIfEmpty(loadKpSchedule(context, film))
                .map(new io.reactivex.functions.Function<ShowSchedule, ShowSchedule>() {
                    @Override
                    public ShowSchedule apply(ShowSchedule s) {
                        markSeenEpisodes(context, s, film);
                        return s;
                    }
                })
                ;
    }

    /**
     * Skips the series id lookup and uses the given TVDB id directly. An empty id gives an empty
     * stream, and seen flags are applied as in getSchedule.
     */
    public static io.reactivex.Observable<ShowSchedule> getScheduleByTvdbId(final Context context, final String seriesId, final Film film) {
        return loadTvdbSchedule(context, seriesId)
                .map(new io.reactivex.functions.Function<ShowSchedule, ShowSchedule>() {
                    @Override
                    public ShowSchedule apply(ShowSchedule s) {
                        markSeenEpisodes(context, s, film);
                        return s;
                    }
                })
                ;
    }

    /**
     * Loads the TVDB schedule through the looked-up series id; lookup errors become empty.
     */
    private static io.reactivex.Observable<ShowSchedule> loadScheduleFromTitle(final Context context, final Film film) {
        return FilmLookup
                .findSeriesId(context, film)
                .flatMap(new io.reactivex.functions.Function<String, io.reactivex.Observable<ShowSchedule>>() {
                    @Override
                    public io.reactivex.Observable<ShowSchedule> apply(String id) {
                        return loadTvdbSchedule(context, id);
                    }
                })
                .onErrorResumeNext(io.reactivex.Observable.empty());
    }

    /**
     * Loads only one season's episodes from TVDB. buildSchedule may return several seasons, so the
     * one numbered seasonNum is picked. Example: asking for season 2 when only season 1 was built
     * gives an empty Season, which the size filter drops.
     */
    private static io.reactivex.Observable<ShowSchedule.Season> loadSeason(final Context context, final Film film, final int seasonNum) {
        return FilmLookup
                .findSeriesId(context, film)
                .flatMap(new io.reactivex.functions.Function<String, io.reactivex.Observable<ShowSchedule.Season>>() {
                    @Override
                    public io.reactivex.Observable<ShowSchedule.Season> apply(final String id) {
                        if (!TextUtils.isEmpty(id)) {
                            return new TvdbDataSource(context)
                                    .getEpisodesForSeason(id, seasonNum)
                                    .map(
                                            new io.reactivex.functions.Function<List<Episode>, ShowSchedule.Season>() {
                                                @Override
                                                public ShowSchedule.Season apply(List<Episode> episodes) {
                                                    if (episodes != null) {
                                                        for (ShowSchedule.Season season : TvdbDataSource.buildSchedule(id, episodes))
                                                            if (season.getSeason() == seasonNum) return season;
                                                    }
                                                    // map cannot emit null, so an empty Season marks not
                                                    // found for the filter below.
                                                    return new ShowSchedule.Season();
                                                }
                                            }
                                    );
                        } else return io.reactivex.Observable.empty();
                    }
                })
                .filter(new io.reactivex.functions.Predicate<ShowSchedule.Season>() {
                    @Override
                    public boolean test(ShowSchedule.Season season) {
                        return season != null && season.size() > 0;
                    }
                })
                .onErrorResumeNext(io.reactivex.Observable.empty());
    }

    /**
     * An empty id gives an empty stream with no request. A null episode list becomes an empty
     * schedule, which the size filter drops.
     */
    private static io.reactivex.Observable<ShowSchedule> loadTvdbSchedule(Context context, final String seriesId) {
        if (!TextUtils.isEmpty(seriesId)) {
            return new TvdbDataSource(context)
                    .getEpisodes(seriesId)
                    .map(
                            new io.reactivex.functions.Function<List<Episode>, ShowSchedule>() {
                                @Override
                                public ShowSchedule apply(List<Episode> episodes) {
                                    if (episodes != null) {
                                        return TvdbDataSource.buildSchedule(seriesId, episodes);
                                    }
                                    return new ShowSchedule();
                                }
                            }
                    )
                    .filter(new io.reactivex.functions.Predicate<ShowSchedule>() {
                        @Override
                        public boolean test(ShowSchedule schedule) {
                            return schedule != null && schedule.size() > 0;
                        }
                    })
                    .onErrorResumeNext(io.reactivex.Observable.empty())
                    ;
        } else return io.reactivex.Observable.empty();
    }

    /**
     * Marks episodes seen in place from the episode numbers WatchHistoryDb keeps per season, and
     * returns the same object. A null schedule or film leaves it unchanged.
     */
    private static ShowSchedule markSeenEpisodes(Context context, ShowSchedule schedule, Film film) {
        if (schedule != null && film != null) {
            WatchHistoryDb store = new WatchHistoryDb(context);
            for (ShowSchedule.Season season : schedule) {
                if (season.getItems() != null) {
                    // Watched episode numbers are looked up separately for each season of this
                    // film.
                    List<Integer> ids = store.getWatchedEpisodes(season.getSeason(), film);
                    // When a season has no recorded episodes, its existing seen flags are left
                    // untouched rather than cleared.
                    if (ids != null && ids.size() > 0) {
                        for (ShowSchedule.Episode episode: season.getItems()) {
                            // Overwrites each flag: with watched numbers [1, 3], episodes 1 and 3
                            // become seen and episode 2 becomes unseen.
                            episode.setSeen(ids.contains(episode.getEpisode()));
                        }
                    }
                }
            }
        }
        return schedule;
    }

}
