/*
 * Keeps a local table of per-film field corrections fetched from remote config and applies them to
 * Film objects. updateFilmFixes fetches the corrections, saveFixes flattens them through
 * toFixRecords into Fix rows tagged with source id 6 or 40 and replaces the stored table, and
 * applyFilmFixes later loads the rows for one film's source and id and writes each value through
 * setFilmField. resolveFilmUrl builds a bare Film from a URL so that a stored "url" fix can
 * redirect it. Errors are logged and turn into the unchanged film or false.
 */
package com.minovex.fs.database;

import android.content.Context;
import android.text.TextUtils;

import dkc.video.hdbox.data.local.AppInfoDatabase;
import dkc.video.hdbox.data.local.FilmFixDao;
import dkc.video.hdbox.data.local.Fix;
import dkc.video.network.config.ConfigRepository;
import dkc.video.network.config.model.FilmsFixes;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.FilmWithRefs;
import dkc.video.services.filmix.FilmixUtils;
import dkc.video.services.hdrezka.HdrezkaFilm;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class FilmFixesImporter {

    /**
     * Produces one Fix per map entry, skipping films with a null or empty map; for example, film
     * id "123" with two entries yields two rows sharing that id and sourceId.
     */
    private static List<Fix> toFixRecords(FilmsFixes.FilmFixes[] fixes, int sourceId) {
        List<Fix> fl = new ArrayList<>();
        for (FilmsFixes.FilmFixes filmFixes : fixes) {
            if (filmFixes.fixes != null && filmFixes.fixes.size() > 0) {
                for (String key : filmFixes.fixes.keySet()) {
                    Fix f = new Fix();
                    f.setSourceId(sourceId);
                    f.setFilmId(filmFixes.id);
                    f.setFieldName(key);
                    f.setFieldValue(filmFixes.fixes.get(key));
                    fl.add(f);
                }
            }
        }
        return fl;
    }

    /**
     * The film is changed in place and emitted as the same instance; with no context, film or id
     * it is passed through without a lookup.
     */
    public static <T extends Film> Single<T> applyFilmFixes(Context context, final T film) {
        if (context == null || film == null || TextUtils.isEmpty(film.getId()))
            return Single.just(film);

        // Rows are fetched by source id plus film id, so the same id under another source gets no
        // fixes; a lookup failure is logged and yields the film as it stands.
        return AppInfoDatabase.getInstance(context).filmFixDao()
                .getFixes(film.getSourceId(), film.getId())
                .map(new Function<List<Fix>, T>() {
                    @Override
                    public T apply(List<Fix> fixes) throws Exception {
                        for (Fix fix : fixes)
                            FilmFixesImporter.setFilmField(film, fix.getFieldName(), fix.getFieldValue());
                        return film;
                    }
                })
                .onErrorResumeNext(new Function<Throwable, SingleSource<T>>() {
                    @Override
                    public SingleSource<T> apply(Throwable t) throws Exception {
                        Timber.e(t);
                        return Single.just(film);
                    }
                });
    }

    /**
     * Unknown field names are ignored. The kpid check is separate from the chain above and applies
     * only to FilmWithRefs.
     */
    private static void setFilmField(Film film, String fieldName, String value) {
        if (!TextUtils.isEmpty(fieldName)) {
            if ("id".equalsIgnoreCase(fieldName)) {
                film.setId(value);
            } else if ("name".equalsIgnoreCase(fieldName)) {
                film.setName(value);
            } else if ("originalname".equalsIgnoreCase(fieldName)) {
                film.setOriginalName(value);
            } else if ("url".equalsIgnoreCase(fieldName)) {
                film.setUrl(value);
            } else if ("year".equalsIgnoreCase(fieldName)) {
                film.setYear(value);
            } else if ("poster".equalsIgnoreCase(fieldName)) {
                film.setPoster(value);
            }
            if (film instanceof FilmWithRefs && "kpid".equalsIgnoreCase(fieldName)) {
                ((FilmWithRefs)film).setKPId(value);
            }
        }
    }

    /**
     * Only sources 6 and 40 can derive a film id from the URL; for any other source the id stays
     * empty, applyFilmFixes skips the lookup and the URL comes back unchanged.
     */
    public static Single<String> resolveFilmUrl(Context context, String url, int sourceId) {
        if (TextUtils.isEmpty(url))
            return Single.just(url);

        Film film = new Film();
        film.setSourceId(sourceId);
        film.setUrl(url);
        if (sourceId == 6)
            film.setId(FilmixUtils.extractFilmId(url));
        else if (sourceId == 40)
            film.setId(HdrezkaFilm.getIdFromUrl(url));

        return applyFilmFixes(context, film)
                .map(new Function<Film, String>() {
                    @Override
                    public String apply(Film film) throws Exception {
                        return film.getUrl();
                    }
                });
    }

    /**
     * A null argument completes without touching the table.
     */
    private static Completable saveFixes(Context context, FilmsFixes fixes) {
        if (fixes != null) {
            List<Fix> fl = new ArrayList<>();
            if (fixes.filmix != null)
                fl.addAll(toFixRecords(fixes.filmix, 6));
            if (fixes.hdrezka != null)
                fl.addAll(toFixRecords(fixes.hdrezka, 40));

            // replace all stored fixes with the fetched ones
            FilmFixDao dao = AppInfoDatabase.getInstance(context).filmFixDao();
            // Nothing runs until subscription; deleteAll runs first so that corrections absent
            // from the new fetch do not linger, then the new rows are inserted.
            return Completable.fromAction(dao::deleteAll)
                    .andThen(dao.insertAll(fl.toArray(new Fix[0])));
        } else {
            return Completable.complete();
        }
    }

    public static Single<Boolean> updateFilmFixes(Context context) {
        // first supplies an empty FilmsFixes when the fetch emits nothing, which then yields false
        // and leaves the stored table untouched; true is emitted only after the save completes,
        // and any error is logged and becomes false.
        return new ConfigRepository(context)
                .fetchFilmFixes()
                .first(new FilmsFixes())
                .flatMap(new Function<FilmsFixes, SingleSource<Boolean>>() {
                    @Override
                    public SingleSource<Boolean> apply(FilmsFixes fixes) throws Exception {
                        if (fixes != null && !fixes.isEmpty()) {
                            return saveFixes(context, fixes).toSingleDefault(true);
                        } else {
                            return Single.just(false);
                        }
                    }
                })
                .onErrorReturn(new Function<Throwable, Boolean>() {
                    @Override
                    public Boolean apply(Throwable t) throws Exception {
                        Timber.e(t);
                        return false;
                    }
                });
    }
}
