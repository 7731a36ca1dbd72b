/*
 * Builds RxJava streams of film lists for the TV recommendation rows and channels, plus the text
 * helpers for their subtitles. Each list loader fetches from a remote source on the io scheduler
 * and passes the list through removeDuplicateFilms, which drops repeated ids and applies the
 * user's filter settings. It then emits only non-empty lists and turns any error into a plain
 * empty completion. loadRecommendations flattens the shuffled data-source list, keeps the first
 * ten films and turns each into a RecommendationFilm with buildRecommendation and buildInfoLine.
 * loadDbFilms instead streams started items from the watch history database.
 */
package com.minovex.fs.tv.recommendations;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.minovex.fs.database.DbHelper;
import com.minovex.fs.database.WatchHistoryDb;
import com.minovex.fs.entities.DbFilm;
import com.minovex.fs.entities.RecommendationFilm;
import com.minovex.fs.film.FilmFilter;
import com.minovex.fs.film.FilmixSource;
import com.minovex.fs.film.HdrezkaLoader;
import com.minovex.fs.source.DataSourceFactory;
import com.minovex.fs.util.CommonUtils;
import com.minovex.fs.util.ImageUrlUtils;

import dkc.video.services.entities.Film;
import dkc.video.services.entities.FilmsPageable;
import dkc.video.services.entities.ShowStatus;
import dkc.video.services.filmix.FilmixFilm;
import dkc.video.services.hdrezka.HdrezkaFilm;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecommendationFilmLoader {

    /**
     * Keeps the first film seen for each id, comparing ids case-insensitively, so "AB12" and
     * "ab12" count as one, and later copies are dropped while the order is kept. Each film is
     * checked against every film already kept, so the work grows with the square of the list size.
     * The filter's return value is ignored, so any filtering it does must act on films2 in place;
     * the caller's list is never modified here.
     */
    private static List<Film> removeDuplicateFilms(final Context context, List<Film> films) {
        //Remove duplicates
        final List<Film> films2 = new ArrayList<>();
        for (Film film : films) {
            boolean add = true;

            for (Film ff : films2) {
                if (ff.getId().equalsIgnoreCase(film.getId())) {
                    add = false;
                    break;
                }
            }
            if (add) films2.add(film);
        }
        FilmFilter.filterWithSettings(context, films2, true, true, true, true, true);
        return films2;
    }

    /**
     * Shuffles the deduplicated list so that each call puts different films first, which matters
     * because loadRecommendations keeps only the first ten. Empty lists are filtered out, and
     * errors end the stream quietly. A subscriber therefore sees either a non-empty list or just
     * completion.
     */
    private static Observable<List<Film>> loadShuffledFilms(final Context context) {
        return DataSourceFactory.getInstance(context).getFilms()
                .subscribeOn(Schedulers.io())
                .map(new Function<ArrayList<Film>, List<Film>>() {
                    @Override
                    public List<Film> apply(ArrayList<Film> films) {
                        List<Film> films2 = removeDuplicateFilms(context, films);
                        //Shuffle films
                        if (films2 != null && films2.size() > 0) {
                            Collections.shuffle(films2);
                        }
                        return films2;
                    }
                })
                .filter(new Predicate<List<Film>>() {
                    @Override
                    public boolean test(List<Film> films2) throws Exception {
                        return films2 != null && films2.size() > 0;
                    }
                })
                .onErrorResumeNext(Observable.empty());
    }

    /**
     * Joins the latest season/episode and the country with " ● ". For example, last season 2, last
     * episode 5 and country "USA" give "s2e5 ● USA". Only FilmixFilm and HdrezkaFilm can supply a
     * status. A missing status, or a last season of 0 or less, leaves out the episode part, and an
     * empty country is left out too, so with neither the result is "".
     */
    public static String getSeasonAndCountry(Film item) {
        ShowStatus status = null;
        if (item instanceof FilmixFilm) {
            status = ((FilmixFilm) item).getShowStatusFromAddedInfo();
        } else if (item instanceof HdrezkaFilm) {
            status = ((HdrezkaFilm) item).getShowStatusFromStatus();
        }
        List<String> list = new ArrayList<>();
        if (status != null && status.getLastSeason() > 0) {
            list.add(String.format("s%de%d", status.getLastSeason(), status.getLastEpisode()));
        }
        if (!TextUtils.isEmpty(item.getCountry())) list.add(item.getCountry());
        return TextUtils.join(" ● ", list);
    }

    /**
     * Requests page 1 of new items from the Filmix client and passes checkNewLinks through. The
     * list goes through the same dedupe, filter, non-empty and empty-on-error steps as the other
     * loaders. It is not shuffled, so the source order is kept.
     */
    public static Observable<List<Film>> loadNewFilms(final Context context, boolean checkNewLinks) {
        return FilmixSource.createClient(context).loadNewItems(1, checkNewLinks)
                .subscribeOn(Schedulers.io())
                .map(new Function<FilmsPageable, List<Film>>() {
                    @Override
                    public List<Film> apply(FilmsPageable filmsPageable) {
                        return removeDuplicateFilms(context, new ArrayList<>(filmsPageable.getItems()));
                    }
                })
                .filter(new Predicate<List<Film>>() {
                    @Override
                    public boolean test(List<Film> films2) throws Exception {
                        return films2 != null && films2.size() > 0;
                    }
                })
                .onErrorResumeNext(Observable.empty());
    }

    /**
     * Same pipeline as loadNewFilms, but the list comes from the client's loadFirstPages.
     */
    public static Observable<List<Film>> loadPopularFilms(final Context context, boolean checkNewLinks) {
        return FilmixSource.createClient(context).loadFirstPages(checkNewLinks)
                .subscribeOn(Schedulers.io())
                .map(new Function<FilmsPageable, List<Film>>() {
                    @Override
                    public List<Film> apply(FilmsPageable filmsPageable) {
                        return removeDuplicateFilms(context, new ArrayList<>(filmsPageable.getItems()));
                    }
                })
                .filter(new Predicate<List<Film>>() {
                    @Override
                    public boolean test(List<Film> films2) throws Exception {
                        return films2 != null && films2.size() > 0;
                    }
                })
                .onErrorResumeNext(Observable.empty());
    }

    /**
     * Same pipeline, fed from page 1 of the client's loadPopularFilms.
     */
    public static Observable<List<Film>> loadTopFilms(final Context context, boolean checkNewLinks) {
        return FilmixSource.createClient(context).loadPopularFilms(1)
                .subscribeOn(Schedulers.io())
                .map(new Function<FilmsPageable, List<Film>>() {
                    @Override
                    public List<Film> apply(FilmsPageable filmsPageable) {
                        return removeDuplicateFilms(context, new ArrayList<>(filmsPageable.getItems()));
                    }
                })
                .filter(new Predicate<List<Film>>() {
                    @Override
                    public boolean test(List<Film> films2) throws Exception {
                        return films2 != null && films2.size() > 0;
                    }
                })
                .onErrorResumeNext(Observable.empty());
    }

    /**
     * Hdrezka films start from their own info text; every other film starts from its original
     * name. The year is put in front unless it is empty or the info already begins with it. For
     * example, year "2019" with info "Inception" gives "2019 ● Inception", while with info "2019,
     * USA" the year slot is left empty so it isn't repeated.
     */
    public static String buildInfoLine(Film film) {
        String info = "";
        if (film instanceof HdrezkaFilm) {
            HdrezkaFilm hdrezkaFilm = (HdrezkaFilm) film;
            info = hdrezkaFilm.getInfo();
        } else {
            info += film.getOriginalName();
        }

        String year = "";
        if (!TextUtils.isEmpty(film.getYear())) {
            year = film.getYear();
        }
        info = TextUtils.join(" ● ", CommonUtils.nonEmptyList(new String[]{TextUtils.isEmpty(year) || !info.startsWith(year) ? year : "", info}));
        return info;
    }

    /**
     * Reads the started items from the watch history on the io thread and emits each row that
     * DbHelper turns into a film; rows that come back null are skipped. Any exception is handed to
     * onError, which onErrorResumeNext then turns into a plain completion, so subscribers never
     * see an error. The finally block closes the cursor whether reading succeeded or not.
     */
    public static Observable<DbFilm> loadDbFilms(final Context context) {
        return Observable.unsafeCreate(new ObservableSource<DbFilm>() {
            @Override
            public void subscribe(Observer<? super DbFilm> emitter) {
                WatchHistoryDb db = new WatchHistoryDb(context);
                Cursor cursor = db.getStartedItems();
                try {
                    while (cursor.moveToNext()) {
                        DbFilm film = DbHelper.cursorToFilm(cursor);
                        if (film != null) {
                            emitter.onNext(film);
                        }
                    }

                    emitter.onComplete();
                } catch (Exception e) {
                    emitter.onError(e);
                } finally {
                    cursor.close();
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(Observable.empty());
    }

    /**
     * Flattens the shuffled lists into single films, and take(10) caps the whole stream at ten
     * recommendations, disposing the upstream once ten have passed. Errors from loading are
     * already swallowed upstream, but an exception thrown while building a recommendation is not
     * caught here.
     */
    public static Observable<RecommendationFilm> loadRecommendations(final Context context) {
        return loadShuffledFilms(context)
                .flatMap(new Function<List<Film>, Observable<Film>>() {
                    @Override
                    public Observable<Film> apply(List<Film> films) {
                        if (films != null)
                            return Observable.fromIterable(films);
                        return Observable.empty();
                    }
                })
                .take(10)
                .map(new Function<Film, RecommendationFilm>() {
                    @Override
                    public RecommendationFilm apply(Film film) {
                        return buildRecommendation(context, film);
                    }
                });
    }

    /**
     * Copies the List<HdrezkaFilm> into an ArrayList<Film>, because it cannot be passed as a
     * List<Film>. The list then gets the same dedupe, filter and empty-on-error handling as the
     * Filmix loaders.
     */
    public static Observable<List<Film>> loadHdrezkaPopular(final Context context) {
        return new HdrezkaLoader(context)
                .getWatchingFilms()
                .subscribeOn(Schedulers.io())
                .map(new Function<List<HdrezkaFilm>, List<Film>>() {
                    @Override
                    public List<Film> apply(List<HdrezkaFilm> films) {
                        return removeDuplicateFilms(context, new ArrayList<>(films));
                    }
                })
                .filter(new Predicate<List<Film>>() {
                    @Override
                    public boolean test(List<Film> films2) throws Exception {
                        return films2 != null && films2.size() > 0;
                    }
                })
                .onErrorResumeNext(Observable.empty());
    }

    /**
     * Same as loadHdrezkaPopular, but fed from the Hdrezka new-films list.
     */
    public static Observable<List<Film>> loadHdrezkaNew(final Context context) {
        return new HdrezkaLoader(context)
                .getNewFilms()
                .subscribeOn(Schedulers.io())
                .map(new Function<List<HdrezkaFilm>, List<Film>>() {
                    @Override
                    public List<Film> apply(List<HdrezkaFilm> films) {
                        return removeDuplicateFilms(context, new ArrayList<>(films));
                    }
                })
                .filter(new Predicate<List<Film>>() {
                    @Override
                    public boolean test(List<Film> films2) throws Exception {
                        return films2 != null && films2.size() > 0;
                    }
                })
                .onErrorResumeNext(Observable.empty());
    }

    private static RecommendationFilm buildRecommendation(final Context context, Film film) {
        RecommendationFilm recommendation = new RecommendationFilm();
        recommendation.setFilmInt(film);

        final String filmId;
        // Prefixes the film id with its source id, e.g. source 3 and id "abc" give "3_abc", so
        // equal ids from different sources stay distinct recommendations.
        filmId = String.format("%d_%s", film.getSourceId(), film.getId());
        String url = film.getUrl();

        recommendation.setUrl(url);
        recommendation.setId(filmId);
        recommendation.setTitle(film.getName());
        recommendation.setSubtitle(buildInfoLine(film));
        recommendation.setYear(film.getFirstYear());
        recommendation.setPoster(ImageUrlUtils.getPosterUrl(film.getPoster(), context));

        return recommendation;
    }
}
