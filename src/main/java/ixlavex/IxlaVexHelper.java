/*
 * Records how an item from one source maps to identifiers on other sources, as IxlaVex rows of
 * (source, item id, field, value). saveFilm and saveRefs build rows describing the item itself
 * plus one link chosen by type, buildIdRefs adds reverse rows keyed by the linked source's id, and
 * saveRef stores a single pair. Every path ends in persist, which inserts the rows in the
 * background and schedules StoreRefsWorker after a successful write.
 */
package ixlavex;

import android.content.Context;
import android.text.TextUtils;

import com.minovex.fs.film.FilmLookup;

import dkc.video.hdbox.bg.workers.StoreRefsWorker;
import dkc.video.hdbox.data.local.AppInfoDatabase;
import dkc.video.services.entities.Film;
import dkc.video.services.filmix.FilmixUtils;
import dkc.video.services.hdrezka.HdrezkaFilm;

import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class IxlaVexHelper {
    /**
     * Takes the source id, item id, url and the series and anime flags from the film, then defers
     * to saveRefs; movie must not be null.
     */
    public static void saveFilm(Context context, Film movie, int refType, String refId) {
        saveRefs(context, movie.getSourceId(), movie.getId(), movie.getUrl(), FilmLookup.isSeries(movie), FilmLookup.isAnime2(movie), refType, refId);
    }

    // Reverse refs are only kept for the kp (15), filmix (6) and hdrezka (40) sources
    private static List<IxlaVex> buildIdRefs(int streamType, String id, String url, int type, String refId) {
        // Reverse rows are keyed by (type, refId) and point back to the current item's id and url.
        // The result is empty when refId is empty, when type is not one of the three, or when
        // streamType has no case below.
        List<IxlaVex> result = new ArrayList<>();
        if (TextUtils.isEmpty(refId)) return result;
        if ((type != 15 && type != 6 && type != 40))
            return result;
        if (streamType == 15) {
            result.add(IxlaVex.create(type, refId, "kp", id));
        } else if (streamType == 6) {
            result.add(IxlaVex.create(type, refId, "filmix_id", id));
            result.add(IxlaVex.create(type, refId, "filmix", url));
        } else if (streamType == 40) {
            result.add(IxlaVex.create(type, refId, "hdrezka_id", id));
            result.add(IxlaVex.create(type, refId, "hdrezka", url));
        }
        return result;
    }

    /**
     * Nothing is stored unless field and value are both non-empty; refId is not checked.
     */
    public static void saveRef(Context context, int sourceId, String refId, String field, String value) {
        List<IxlaVex> refs = new ArrayList<>();
        if (!TextUtils.isEmpty(field) && !TextUtils.isEmpty(value))
            refs.add(IxlaVex.create(sourceId, refId, field, value));
        persist(context, refs);
    }

    /**
     * Forward rows are keyed by (streamType, id), and type selects which link refId describes. For
     * example, streamType 6, id "123", url U, neither series nor anime, type 15 and refId "456"
     * yield filmix U, filmix_id "123" and kp "456" under (6, "123"), plus two reverse rows from
     * buildIdRefs, five in all.
     */
    public static void saveRefs(Context context, int streamType, String id, String url, boolean isSerial, boolean isAnime, int type, String refId) {
        List<IxlaVex> refs = new ArrayList<>();
        if (isSerial) refs.add(IxlaVex.create(streamType, id, "serial", "true"));
        if (isAnime) refs.add(IxlaVex.create(streamType, id, "anime", "true"));
        // The item's own url and id are stored only for streamType 6 and 40.
        if (streamType == 6) {
            refs.add(IxlaVex.create(streamType, id, "filmix", url));
            refs.add(IxlaVex.create(streamType, id, "filmix_id", id));
        } else if (streamType == 40) {
            refs.add(IxlaVex.create(streamType, id, "hdrezka", url));
            refs.add(IxlaVex.create(streamType, id, "hdrezka_id", id));
        }

        if (type == 15) {
            refs.add(IxlaVex.create(streamType, id, "kp", refId));
            List<IxlaVex> extra = buildIdRefs(streamType, id, url, type, refId);
            if (extra != null) refs.addAll(extra);
        } else if (type == 6) {
            // refId is stored as given in the filmix field, while its extracted id goes into
            // filmix_id and keys the reverse rows. If no id can be extracted, this branch adds
            // nothing.
            String extractedId = FilmixUtils.extractFilmId(refId);
            if (!TextUtils.isEmpty(extractedId)) {
                refs.add(IxlaVex.create(streamType, id, "filmix", refId));
                refs.add(IxlaVex.create(streamType, id, "filmix_id", extractedId));
                List<IxlaVex> extra = buildIdRefs(streamType, id, url, type, extractedId);
                if (extra != null) refs.addAll(extra);
            }
        } else if (type == 40) {
            // Follows the same pattern: this branch adds no rows unless HdrezkaFilm.getIdFromUrl
            // yields a non-empty id.
            String extractedId = HdrezkaFilm.getIdFromUrl(refId);
            if (!TextUtils.isEmpty(extractedId)) {
                refs.add(IxlaVex.create(streamType, id, "hdrezka", refId));
                refs.add(IxlaVex.create(streamType, id, "hdrezka_id", extractedId));
                List<IxlaVex> extra = buildIdRefs(streamType, id, url, type, extractedId);
                if (extra != null) refs.addAll(extra);
            }
        } else if (type == 50) {
            // Each remaining type stores refId under its own field name, and only when refId is
            // non-empty; an unlisted type adds no link row.
            if (!TextUtils.isEmpty(refId))
                refs.add(IxlaVex.create(streamType, id, "tvdb", refId));
        } else if (type == 51) {
            if (!TextUtils.isEmpty(refId))
                refs.add(IxlaVex.create(streamType, id, "tmdb", refId));
        } else if (type == 52) {
            if (!TextUtils.isEmpty(refId))
                refs.add(IxlaVex.create(streamType, id, "tmdbshow", refId));
        } else if (type == 11) {
            if (!TextUtils.isEmpty(refId))
                refs.add(IxlaVex.create(streamType, id, "kinolive", refId));
        } else if (type == 13) {
            if (!TextUtils.isEmpty(refId))
                refs.add(IxlaVex.create(streamType, id, "bigfilm", refId));
        } else if (type == 26) {
            if (!TextUtils.isEmpty(refId))
                refs.add(IxlaVex.create(streamType, id, "uakinoclub", refId));
        } else if (type == 4) {
            if (!TextUtils.isEmpty(refId))
                refs.add(IxlaVex.create(streamType, id, "zona", refId));
        } else if (type == 17) {
            if (!TextUtils.isEmpty(refId))
                refs.add(IxlaVex.create(streamType, id, "seasonvar", refId));
        }

        // The list may hold only the serial, anime or own-source rows when no link was added; an
        // empty list is dropped by persist.
        persist(context, refs);
    }

    private static void persist(Context context, final List<IxlaVex> refs) {
        // Returns before touching the database when there is no context or nothing to store, so no
        // worker is scheduled either.
        if (context == null || refs == null || refs.size() == 0) return;
        Observable.just(AppInfoDatabase.getInstance(context))
                .subscribeOn(Schedulers.io())
                .flatMapCompletable(new Function<AppInfoDatabase, CompletableSource>() {
                    @Override
                    public CompletableSource apply(AppInfoDatabase db) throws Exception {
                        return db.ixlaVexDao().insertAll(refs);
                    }
                })
                .onErrorComplete(new Predicate<Throwable>() {
                    @Override
                    public boolean test(Throwable throwable) throws Exception {
                        timber.log.Timber.e(throwable);
                        // Returning false keeps the error, so it is logged here and again by the
                        // error consumer, and StoreRefsWorker is scheduled only after a successful
                        // insert.
                        return false;
                    }
                })
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        StoreRefsWorker.schedule(context);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        timber.log.Timber.e(throwable);
                    }
                });

    }
}
