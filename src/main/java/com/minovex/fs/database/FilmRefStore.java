/*
 * Keeps the links between a stored film and its ids or urls on other catalogues (filmix url,
 * hdrezka url, kp, tmdb and tvdb ids, backdrop) in a "filmids" table, whose VIDEO_ID_COL holds the
 * film's row id in "items". Getters check the refs held in memory on a FilmWithRefs first and fall
 * back to queryRef, which finds the film's row through FilmRepository.findExistingId. Setters skip
 * values that are empty or equal to the cached one. They then call storeRef, which updates the
 * in-memory refs and may report to IxlaVexHelper, and then saveRef, which writes the column and
 * creates the film row if needed. The finders work the other way, from an external id to the
 * matching "items" row.
 */
package com.minovex.fs.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.minovex.fs.entities.DbFilm;
import com.minovex.fs.util.UrlUtils;

import dkc.video.services.entities.Film;
import dkc.video.services.entities.FilmWithRefs;
import dkc.video.services.filmix.FilmixFilmDetails;
import dkc.video.services.filmix.FilmixUtils;
import dkc.video.services.hdrezka.HdrezkaApi;
import dkc.video.services.hdrezka.HdrezkaFilm;
import dkc.video.services.hdrezka.HdrezkaFilmDetails;
import dkc.video.services.kp.KPUrlUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import ixlavex.IxlaVexHelper;
import timber.log.Timber;

public class FilmRefStore {

    /**
     * Only the application context is held, so the store cannot keep an Activity alive. Each
     * database or helper call reads it back through get().
     */
    private WeakReference<Context> context = null;

    public FilmRefStore(Context context) {
        this.context = new WeakReference<>(context.getApplicationContext());
    }

    /**
     * Both modes come from the DbHelper singleton. Only saveRef asks for a writable database.
     */
    private SQLiteDatabase openDatabase(boolean writable) {
        SQLiteOpenHelper helper = DbHelper.getInstance(context.get());
        return writable ? helper.getWritableDatabase() : helper.getReadableDatabase();
    }

    //------------------------------------------------------------------
    // Finders
    //------------------------------------------------------------------

    private DbFilm loadFilm(int filmId) {
        // Ids of 0 or below return null without a query, which includes the -1 the finders use
        // when no row matched.
        if (filmId > 0) {
            SQLiteDatabase db = openDatabase(false);
            Cursor c = db.query( "items",
                    new String[] { "_id",
                            "url",
                            "name",
                            "extname",
                            "years",
                            "poster",
                            "SOURCE_ID_COL",
                            "trailer" },
                    "_id=?",
                    new String[] {Long.toString(filmId)}, null, null, null);
            // The whole cursor is converted, but only the first film is returned.
            ArrayList<DbFilm> items = DbHelper.cursorToFilmList(c);
            c.close();
            if (items.size() > 0)
                return items.get(0);
        }
        return null;
    }

    /**
     * Runs getKpId on the io scheduler. An id that fails KPUrlUtils.isValidFilmId becomes "" and
     * is filtered out, so the Maybe completes empty instead of emitting it.
     */
    public static io.reactivex.Maybe<String> getKpIdAsync(Context context, Film film) {
        return io.reactivex.Maybe.fromCallable(
                new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                        String kpId = new FilmRefStore(context).getKpId(film);
                        return KPUrlUtils.isValidFilmId(kpId) ? kpId : "";
                    }
                }
        )
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .filter(
                new io.reactivex.functions.Predicate<String>() {
                    @Override
                    public boolean test(String id) throws Exception {
                        return !TextUtils.isEmpty(id);
                    }
                }
        );
    }

    /**
     * Returns null when the film has no "items" row, when it has no "filmids" row, or when any
     * exception is thrown (the exception is logged). If a column is set but holds null, null is
     * returned as well.
     */
    private String queryRef(Film film, String refColumn) {
        try {
            SQLiteDatabase db = openDatabase(false);
            long videoId = FilmRepository.findExistingId(db, film);
            if (videoId < 0)
                return null;
            Cursor c = db.query("filmids",
                    new String[] { refColumn },
                    "VIDEO_ID_COL=?",
                    new String[] { Long.toString(videoId) },
                    null, null, null);
            String result = null;
            if (c.moveToFirst()) {
                result = c.getString(0);
            }
            c.close();
            return result;
        } catch (Exception e) {
            Timber.e(e);
        }
        return null;
    }

    /**
     * Builds one set of values from the film's own source and url, then from its refs, and upserts
     * them. The refs are applied last, so any non-empty ref replaces the value set from the film
     * itself. For example, a source-40 film with KPId "123" and refs.kp "456" stores kpid "456".
     */
    static void writeRefs(SQLiteDatabase db, FilmWithRefs film, long videoId) {
        // Ids of 0 and below are ignored here, while writeRef ignores only negative ids.
        if (videoId <= 0)
            return;
        ContentValues values = new ContentValues();
        if (film.getSourceId() == 6) {
            values.put("filmixurl", film.getUrl());
            // For source 6 a kp id of "0" is treated as absent, but the source-40 branch below
            // stores it as given.
            if (!TextUtils.isEmpty(film.getKPId()) && !"0".equalsIgnoreCase(film.getKPId()))
                values.put("kpid", film.getKPId());
        } else if (film.getSourceId() == 40) {
            values.put("hdrezkaurl", film.getUrl());
            if (!TextUtils.isEmpty(film.getKPId()))
                values.put("kpid", film.getKPId());
        } else if (film.getSourceId() == 15) {
            // A source-15 film's own id is its kp id.
            values.put("kpid", film.getId());
        }
        if (film.getRefs() != null) {
            if (!TextUtils.isEmpty(film.getRefs().filmix))
                values.put("filmixurl", film.getRefs().filmix);
            if (!TextUtils.isEmpty(film.getRefs().hdrezka))
                values.put("hdrezkaurl", film.getRefs().hdrezka);
            if (!TextUtils.isEmpty(film.getRefs().kp))
                values.put("kpid", film.getRefs().kp);
            // There is a single tmdbid column, so tmdbshow wins over tmdb when both are set.
            // getTmdbId prefers them in the opposite order.
            if (!TextUtils.isEmpty(film.getRefs().tmdbshow))
                values.put("tmdbid", film.getRefs().tmdbshow);
            else if (!TextUtils.isEmpty(film.getRefs().tmdb))
                values.put("tmdbid", film.getRefs().tmdb);
            if (!TextUtils.isEmpty(film.getRefs().tvdb))
                values.put("tvdbid", film.getRefs().tvdb);
            if (!TextUtils.isEmpty(film.getRefs().backdrop_url))
                values.put("backdrop", film.getRefs().backdrop_url);
        }
        // Tries an update first. If no row matched, VIDEO_ID_COL is added to the same values and a
        // new row is inserted.
        if (db.update("filmids", values,
                "VIDEO_ID_COL=?",
                new String[] { Long.toString(videoId) }) == 0) {
            values.put("VIDEO_ID_COL", videoId);
            db.insert("filmids", null, values);
        }
    }

    /**
     * The same update-then-insert as writeRefs, but for one column. saveRef calls it after making
     * sure the film has a row.
     */
    static void writeRef(SQLiteDatabase db, long videoId, String column, String value) {
        if (videoId < 0)
            return;
        ContentValues values = new ContentValues();
        values.put(column, value);
        if (db.update("filmids", values,
                "VIDEO_ID_COL=?",
                new String[] { Long.toString(videoId) }) == 0) {
            values.put("VIDEO_ID_COL", videoId);
            db.insert("filmids", null, values);
        }
    }

    /**
     * Creates the "items" row with insertFilm when the film is not yet stored, so the ref always
     * has a row to attach to. Failures are logged and otherwise dropped.
     */
    private void saveRef(Film film, String column, String value) {
        try {
            SQLiteDatabase db = openDatabase(true);
            long videoId = FilmRepository.findExistingId(db, film);
            if (videoId < 0)
                videoId = FilmRepository.insertFilm(db, film);
            writeRef(db, videoId, column, value);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    public void syncRefs(FilmWithRefs film) {
        try {
            // Does nothing unless the refs exist and are non-empty. The Film check makes the
            // (Film) cast passed to storeRef below hold.
            if (film == null || !(film instanceof Film) || film.getRefs() == null
                    || film.getRefs().isEmpty())
                return;
            // The anime flag is reported only when the refs do not already carry it. The refs flag
            // itself is not set here.
            if (film.isAnime() && !film.getRefs().anime)
                IxlaVexHelper.saveRef(context.get(), film.getSourceId(), film.getId(), "anime", "true");
            if (film instanceof HdrezkaFilmDetails && !TextUtils.isEmpty(((HdrezkaFilmDetails) film).getIMDBId()) && TextUtils.isEmpty(film.getRefs().imdb)) {
                // The imdb id is written into the refs before being reported, so a later syncRefs
                // call on the same object skips it.
                film.getRefs().imdb = ((HdrezkaFilmDetails) film).getIMDBId();
                IxlaVexHelper.saveRef(context.get(), film.getSourceId(), film.getId(), "imdb", film.getRefs().imdb);
            }
            if (film instanceof FilmixFilmDetails && !TextUtils.isEmpty(((FilmixFilmDetails) film).getKPId()) && TextUtils.isEmpty(film.getRefs().kp))
                storeRef((Film)film, 15, ((FilmixFilmDetails) film).getKPId());
            if (film instanceof HdrezkaFilmDetails && !TextUtils.isEmpty(((HdrezkaFilmDetails) film).getWorldArtId()) && TextUtils.isEmpty(film.getRefs().world_art_id)) {
                film.getRefs().world_art_id = ((HdrezkaFilmDetails) film).getWorldArtId();
                IxlaVexHelper.saveRef(context.get(), film.getSourceId(), film.getId(), "world_art_id", film.getRefs().world_art_id);
            }
            // Runs even when none of the checks above matched, so the stored film is updated on
            // every call that gets past the first guard.
            new FilmRepository(context.get()).updateExistingFilm(film);
        } catch (Exception e) {
            Timber.e(e, "LogRefs");
        }
    }

    //------------------------------------------------------------------
    // Getters — in-memory refs first, then the local cache
    //------------------------------------------------------------------

    public String getBackdrop(Film film) {
        // Order of lookup: refs.backdrop_url in memory, then the cached "backdrop" column.
        if (film == null || !film.isValid())
            return null;
        if (film instanceof FilmWithRefs) {
            FilmWithRefs fr = (FilmWithRefs) film;
            if (fr.getRefs() != null) {
                String backdrop = fr.getRefs().backdrop_url;
                if (!TextUtils.isEmpty(backdrop))
                    return backdrop;
            }
        }
        return queryRef(film, "backdrop");
    }

    public String getFilmixUrl(Film film) {
        if (film == null || !film.isValid())
            return null;
        String result = null;
        // The film's own url counts only when the film comes from source 6. Each candidate below
        // must pass isNotPlaceholder before it is accepted.
        if (film.getSourceId() == 6 && FilmixUtils.isNotPlaceholder(film.getUrl()))
            result = film.getUrl();
        if (TextUtils.isEmpty(result) && film instanceof FilmWithRefs) {
            FilmWithRefs fr = (FilmWithRefs) film;
            if (fr.getRefs() != null) {
                String candidate = fr.getRefs().filmix;
                if (FilmixUtils.isNotPlaceholder(candidate))
                    result = candidate;
                // A bare filmix_id is used only when refs.filmix is missing or a placeholder, and
                // it is turned into a full url.
                if (TextUtils.isEmpty(result)) {
                    String filmixId = fr.getRefs().filmix_id;
                    if (FilmixUtils.isNotPlaceholder(filmixId))
                        result = FilmixUtils.buildFilmUrl(filmixId);
                }
            }
        }
        if (TextUtils.isEmpty(result)) {
            String cached = queryRef(film, "filmixurl");
            if (FilmixUtils.isNotPlaceholder(cached))
                result = cached;
        }
        // Applied to every outcome, including null when nothing matched.
        return UrlUtils.normalizeFilmixImage(result);
    }

    public String getHdrezkaUrl(Film film) {
        if (film == null || !film.isValid())
            return null;
        String result = null;
        // Same order as getFilmixUrl: the film's own url for source 40, then refs.hdrezka, then a
        // url built from hdrezka_id, then the cache. Every candidate must pass hasSearchText.
        if (film.getSourceId() == 40 && HdrezkaApi.hasSearchText(film.getUrl()))
            result = film.getUrl();
        if (TextUtils.isEmpty(result) && film instanceof FilmWithRefs) {
            FilmWithRefs fr = (FilmWithRefs) film;
            if (fr.getRefs() != null) {
                String candidate = fr.getRefs().hdrezka;
                if (HdrezkaApi.hasSearchText(candidate))
                    result = candidate;
                if (TextUtils.isEmpty(result)) {
                    String hdrezkaId = fr.getRefs().hdrezka_id;
                    if (HdrezkaApi.hasSearchText(hdrezkaId))
                        result = HdrezkaApi.getDramaUrl(hdrezkaId);
                }
            }
        }
        if (TextUtils.isEmpty(result)) {
            String cached = queryRef(film, "hdrezkaurl");
            if (HdrezkaApi.hasSearchText(cached))
                result = cached;
        }
        // Runs on every outcome, including null.
        return UrlUtils.resolveHdrezkaUrl(result);
    }

    public Film findByKpId(String kpId) {
        // "0" counts as no id, the same as in setKpId and writeRefs.
        if (TextUtils.isEmpty(kpId) || "0".equalsIgnoreCase(kpId))
            return null;
        SQLiteDatabase db = openDatabase(false);
        Cursor c = db.query("filmids", new String[] { "VIDEO_ID_COL" },
                "kpid=?",
                new String[] { kpId }, null, null, null);
        // -1 stays when no row matched, which makes loadFilm return null. If several rows share
        // the id, the first one returned wins.
        int filmId = -1;
        if (c.moveToFirst())
            filmId = c.getInt(0);
        c.close();
        return loadFilm(filmId);
    }

    public Film findByTmdbId(String id) {
        if (TextUtils.isEmpty(id))
            return null;
        SQLiteDatabase db = openDatabase(false);
        Cursor c = db.query("filmids", new String[] { "VIDEO_ID_COL" },
                "tmdbid=?",
                new String[] { id }, null, null, null);
        int filmId = -1;
        if (c.moveToFirst())
            filmId = c.getInt(0);
        c.close();
        // Like findByKpId, but "0" is not treated specially here.
        return loadFilm(filmId);
    }

    public Film findByTvdbId(String id) {
        if (TextUtils.isEmpty(id))
            return null;
        SQLiteDatabase db = openDatabase(false);
        Cursor c = db.query("filmids", new String[] { "VIDEO_ID_COL" },
                "tvdbid=?",
                new String[] { id }, null, null, null);
        int filmId = -1;
        if (c.moveToFirst())
            filmId = c.getInt(0);
        c.close();
        return loadFilm(filmId);
    }

    public String getKpId(Film film) {
        if (film == null || !film.isValid())
            return null;
        if (film instanceof FilmWithRefs) {
            // Uses the film's own getKPId() rather than refs.kp.
            String inMemory = ((FilmWithRefs) film).getKPId();
            if (!TextUtils.isEmpty(inMemory))
                return inMemory;
        }
        return queryRef(film, "kpid");
    }

    public String getTmdbId(Film film) {
        if (film == null || !film.isValid())
            return null;
        if (film instanceof FilmWithRefs) {
            FilmWithRefs fr = (FilmWithRefs) film;
            if (fr.getRefs() != null) {
                // tmdb is checked before tmdbshow.
                String id = fr.getRefs().tmdb;
                if (!TextUtils.isEmpty(id))
                    return id;
                String showId = fr.getRefs().tmdbshow;
                if (!TextUtils.isEmpty(showId))
                    return showId;
            }
        }
        return queryRef(film, "tmdbid");
    }

    public String getTvdbId(Film film) {
        if (film == null || !film.isValid())
            return null;
        if (film instanceof FilmWithRefs) {
            FilmWithRefs fr = (FilmWithRefs) film;
            if (fr.getRefs() != null) {
                String id = fr.getRefs().tvdb;
                if (!TextUtils.isEmpty(id))
                    return id;
            }
        }
        return queryRef(film, "tvdbid");
    }

    //------------------------------------------------------------------
    // Setters
    //------------------------------------------------------------------

    public void setBackdrop(Film film, String backdropUrl) {
        if (film == null || !film.isValid())
            return;
        // Compares with the cached column without regard to case. An equal value causes no report
        // and no write. Only the cached value is compared, not the in-memory ref.
        if (TextUtils.isEmpty(backdropUrl) || backdropUrl.equalsIgnoreCase(queryRef(film, "backdrop")))
            return;
        // The report uses the field name "backdrop_url", while the column is "backdrop".
        notifyRef(film, "backdrop_url", backdropUrl);
        saveRef(film, "backdrop", backdropUrl);
    }

    public void setFilmixUrl(Film film, String filmixUrl) {
        if (film == null || !film.isValid())
            return;
        if (TextUtils.isEmpty(filmixUrl) || filmixUrl.equalsIgnoreCase(queryRef(film, "filmixurl")))
            return;
        // storeRef runs before saveRef, so the in-memory refs and the report are updated even if
        // the database write fails.
        storeRef(film, 6, filmixUrl);
        saveRef(film, "filmixurl", filmixUrl);
    }

    public void setHdrezkaUrl(Film film, String hdrezkaUrl) {
        if (film == null || !film.isValid())
            return;
        if (TextUtils.isEmpty(hdrezkaUrl) || hdrezkaUrl.equalsIgnoreCase(queryRef(film, "hdrezkaurl")))
            return;
        storeRef(film, 40, hdrezkaUrl);
        saveRef(film, "hdrezkaurl", hdrezkaUrl);
    }

    public void setKpId(Film film, String kpId) {
        // The "0" check matches writeRefs, so a placeholder kp id is never stored.
        if (TextUtils.isEmpty(kpId) || "0".equalsIgnoreCase(kpId) || film == null || !film.isValid())
            return;
        if (kpId.equalsIgnoreCase(queryRef(film, "kpid")))
            return;
        storeRef(film, 15, kpId);
        saveRef(film, "kpid", kpId);
    }

    public void setTmdbId(Film film, String tmdbId, boolean isTv) {
        if (TextUtils.isEmpty(tmdbId) || film == null || !film.isValid())
            return;
        if (tmdbId.equalsIgnoreCase(queryRef(film, "tmdbid")))
            return;
        // TV ids land in refs.tmdbshow (52) and others in refs.tmdb (51), but both are persisted
        // in the same tmdbid column.
        int sourceId = isTv ? 52 : 51;
        storeRef(film, sourceId, tmdbId);
        saveRef(film, "tmdbid", tmdbId);
    }

    public void setTvdbId(Film film, String tvdbId) {
        if (TextUtils.isEmpty(tvdbId) || film == null || !film.isValid())
            return;
        if (tvdbId.equalsIgnoreCase(queryRef(film, "tvdbid")))
            return;
        // Source 50 maps to refs.tvdb in storeRef.
        storeRef(film, 50, tvdbId);
        saveRef(film, "tvdbid", tvdbId);
    }

    //------------------------------------------------------------------
    // Ref propagation
    //------------------------------------------------------------------

    public void storeRef(Film film, int sourceId, String sourceRef) {
        // Reports a ref to IxlaVexHelper only for films whose own source is 40, 6 or 15, and never
        // a ref pointing back to the film's own source. The in-memory update below runs even when
        // the context is gone.
        if (context != null && context.get() != null && film != null && film.isValid()) {
            if (!TextUtils.isEmpty(sourceRef) && film.getSourceId() != sourceId
                    && (film.getSourceId() == 40
                    || film.getSourceId() == 6
                    || film.getSourceId() == 15)) {
                IxlaVexHelper.saveFilm(context.get(), film, sourceId, sourceRef);
            }
        }
        if (film instanceof FilmWithRefs) {
            FilmWithRefs fr = (FilmWithRefs) film;
            // Refs are left untouched when the value is empty or the source id is not one of those
            // listed.
            if (fr.getRefs() != null && !TextUtils.isEmpty(sourceRef)) {
                if (sourceId == 15)
                    fr.getRefs().kp = sourceRef;
                else if (sourceId == 4)
                    fr.getRefs().zona = sourceRef;
                else if (sourceId == 26)
                    fr.getRefs().uakinoclub = sourceRef;
                else if (sourceId == 17)
                    fr.getRefs().seasonvar = sourceRef;
                else if (sourceId == 50)
                    fr.getRefs().tvdb = sourceRef;
                else if (sourceId == 51)
                    fr.getRefs().tmdb = sourceRef;
                else if (sourceId == 52)
                    fr.getRefs().tmdbshow = sourceRef;
                else if (sourceId == 11)
                    fr.getRefs().kinolive = sourceRef;
                else if (sourceId == 13)
                    fr.getRefs().bigfilm = sourceRef;
                else if (sourceId == 6) {
                    // For source 6, the id is taken from the url as well, so getFilmixUrl can
                    // rebuild the url from filmix_id alone.
                    fr.getRefs().filmix = sourceRef;
                    fr.getRefs().filmix_id = FilmixUtils.extractFilmId(sourceRef);
                }
                else if (sourceId == 40) {
                    fr.getRefs().hdrezka = sourceRef;
                    // Same pairing for source 40: the url plus the id parsed from it.
                    fr.getRefs().hdrezka_id = HdrezkaFilm.getIdFromUrl(sourceRef);
                }
            }
        }
    }

    /**
     * Reports one named field for films of source 40, 6 or 15. Unlike storeRef, it does not touch
     * the in-memory refs and does not skip refs that point back to the film's own source.
     */
    public void notifyRef(Film film, String field, String sourceRef) {
        if (context != null && context.get() != null && film != null && film.isValid()
                && !TextUtils.isEmpty(sourceRef) && !TextUtils.isEmpty(field)) {
            if (film.getSourceId() == 40
                    || film.getSourceId() == 6
                    || film.getSourceId() == 15) {
                IxlaVexHelper.saveRef(context.get(), film.getSourceId(), film.getId(), field, sourceRef);
            }
        }
    }
}
