/*
 * Stores and finds films in the items table and in the filmids, episodes, video_position, history
 * and app_favorites tables keyed by the items row id. Static helpers take a SQLiteDatabase from
 * the caller, while instance methods get one from the shared DbHelper through a weakly held
 * application context. Lookups run as a cascade in findExistingId and findIdByUrl and return the
 * first row id found or -1. The update methods resolve an id this way before writing. Insert and
 * update also record external ids through FilmRefStore.
 */
package com.minovex.fs.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.minovex.fs.entities.DbFilm;
import com.minovex.fs.film.FilmLookup;
import com.minovex.fs.util.UrlUtils;

import dkc.video.services.entities.Film;
import dkc.video.services.entities.FilmWithRefs;
import dkc.video.services.filmix.FilmixFilm;
import dkc.video.services.filmix.FilmixUtils;
import dkc.video.services.hdrezka.HdrezkaFilm;
import dkc.video.services.kp.KPUrlUtils;
import dkc.video.services.kp.model.KPFilm;

import java.lang.ref.WeakReference;

import logging.core.ErrorLogger;

public class FilmRepository {

    private final WeakReference<Context> contextRef;

    public FilmRepository(Context context) {
        this.contextRef = new WeakReference<>(context.getApplicationContext());
    }

    /**
     * Removes a film only when no history row and no favorites entry refers to it.
     */
    static void deleteIfUnused(SQLiteDatabase db, int filmId) {
        if (!hasHistory(db, filmId) && !FavoritesDao.isVideoInFavorites(db, filmId)) {
            deleteById(db, filmId);
        }
    }

    /**
     * Deletes the items row and every filmids, episodes and video_position row keyed to it;
     * history and app_favorites rows are not touched here.
     */
    public static void deleteById(SQLiteDatabase db, int videoId) {
        System.out.println("details deleted with id: " + videoId);
        db.delete("items", "_id=?", new String[]{Integer.toString(videoId)});
        db.delete("filmids", "VIDEO_ID_COL=?", new String[]{Integer.toString(videoId)});
        db.delete("episodes", "VIDEO_ID_COL=?", new String[]{Integer.toString(videoId)});
        db.delete("video_position", "VIDEO_ID_COL=?", new String[]{Integer.toString(videoId)});
    }

    private SQLiteDatabase getDatabase(boolean writeable) {
        final DbHelper helper = DbHelper.getInstance(contextRef.get());
        return writeable ? helper.getWritableDatabase() : helper.getReadableDatabase();
    }

    /**
     * Tries matches from strongest to weakest and returns the first hit: for source 15 the film's
     * own id as a kp id, then the kp id of a FilmWithRefs, then url, then poster, and last name
     * plus year. Returns -1 for a null film, when nothing matches, or when any step throws, since
     * exceptions are logged and swallowed.
     */
    public static int findExistingId(SQLiteDatabase db, Film film) {
        if (film == null)
            return -1;
        int result = -1;
        try {
            if (film.getSourceId() == 15) {
                result = findIdByKpId(db, film.getId());
                if (result >= 0)
                    return result;
            }
            if (film instanceof FilmWithRefs) {
                result = findIdByKpId(db, ((FilmWithRefs) film).getKPId());
                if (result >= 0)
                    return result;
            }
            if (!TextUtils.isEmpty(film.getUrl())) {
                result = findIdByUrl(db, film.getUrl());
                if (result >= 0)
                    return result;
            }
            if (!TextUtils.isEmpty(film.getPoster())) {
                result = findIdByPoster(db, film.getPoster());
                if (result >= 0)
                    return result;
            }

            // With an original name the match is on extname, otherwise on name.
            boolean isOriginal = !TextUtils.isEmpty(film.getOriginalName());

            String yearStr = film.getYear();
            // Year text shorter than four characters, or no name, ends here with the -1 left by
            // the earlier steps.
            if (yearStr == null || yearStr.length() < 4 || TextUtils.isEmpty(film.getName()))
                return result;
            // Only the first four characters must match, as a LIKE prefix: both "2010-2012" and
            // "2010" become "2010%".
            String year = yearStr.length() > 4 ?
                    yearStr.substring(0, 4) + "%" :
                    yearStr + "%";
            Cursor c = db.query("items", new String[] {"_id"},
                    String.format("%s=? and %s like ?", isOriginal ? "extname" : "name", "years"),
                    new String[] {isOriginal ? film.getOriginalName() : film.getName(), year},
                    null, null, null);
            // If several rows match, the first one the query returns wins.
            if (c.moveToFirst())
                result = c.getInt(0);
            c.close();
        } catch (Exception e) {
            ErrorLogger.e(e);
        }
        return result;
    }

    /**
     * Returns the items id that filmids stores for this kp id; an empty id returns -1 without
     * querying.
     */
    private static int findIdByKpId(SQLiteDatabase db, String kpId) {
        int result = -1;
        if (TextUtils.isEmpty(kpId))
            return result;
        Cursor c = db.query("filmids", new String[] {"VIDEO_ID_COL"}, "kpid=?", new String[] {kpId}, null, null, null);
        if (c.moveToFirst())
            result = c.getInt(0);
        c.close();
        return result;
    }

    private static int findIdByPoster(SQLiteDatabase db, String poster) {
        int result = -1;
        if (TextUtils.isEmpty(poster))
            return result;
        // Substring match: the stored poster only has to contain the given value.
        Cursor c = db.query("items", new String[] {"_id"},
                String.format("%s like ?", "poster"), new String[]{"%" + poster + "%"},
                null, null, null);
        if (c.moveToFirst())
            result = c.getInt(0);
        c.close();
        return result;
    }

    /**
     * Three passes. First a substring match on items.url. Then, for hdrezka or filmix links, the
     * site's film id wrapped as "/id-" is matched against the stored hdrezkaurl or filmixurl in
     * filmids. Last come items whose url contains that fragment, taken only when from the same
     * site as the input. An extracted id 123 gives the pattern "%/123-%".
     */
    private static int findIdByUrl(SQLiteDatabase db, String url) {
        int result = -1;
        if (TextUtils.isEmpty(url))
            return result;
        Cursor c = db.query("items", new String[] {"_id"},
                String.format("%s like ?", "url"), new String[]{"%" + url + "%"},
                null, null, null);
        if (c.moveToFirst())
            result = c.getInt(0);
        c.close();
        if (result >= 0)
            return result;

        String field = null, filter = null;
        boolean isHdrezka = UrlUtils.isHdrezkaUrl(url);
        if (isHdrezka) {
            filter = HdrezkaFilm.getIdFromUrl(url);
            if (!TextUtils.isEmpty(filter)) {
                filter = "/" + filter + "-";
                field = String.format("%s like ?", "hdrezkaurl");
            }
        } else if (UrlUtils.isFilmixUrl(url)) {
            filter = FilmixUtils.extractFilmId(url);
            if (!TextUtils.isEmpty(filter)) {
                filter = "/" + filter + "-";
                field = String.format("%s like ?", "filmixurl");
            }
        }
        // Links from other sites, or ones whose id cannot be extracted, end after the first pass.
        if (TextUtils.isEmpty(field) || TextUtils.isEmpty(filter))
            return result;

        c = db.query("filmids", new String[] {"VIDEO_ID_COL"},
                field, new String[]{"%" + filter + "%"},
                null, null, null);
        if (c.moveToFirst())
            result = c.getInt(0);
        c.close();
        if (result >= 0)
            return result;
        c = db.query("items", new String[] {"_id", "url"},
                String.format("%s like ?", "url"), new String[]{"%" + filter + "%"},
                null, null, null);
        // The fragment alone could match a url of the other site, so each candidate's site is
        // checked before it is taken.
        while (c.moveToNext()) {
            String u = c.getString(1);
            if (TextUtils.isEmpty(u))
                continue;
            if (UrlUtils.isFilmixUrl(url) && UrlUtils.isFilmixUrl(u)) {
                result = c.getInt(0);
                break;
            } else if (UrlUtils.isHdrezkaUrl(url) && UrlUtils.isHdrezkaUrl(u)) {
                result = c.getInt(0);
                break;
            }
        }
        c.close();

        return result;
    }

    public static boolean hasHistory(SQLiteDatabase db, long id) {
        Cursor cursor = db.query("history", new String[] {"_id"},
                "VIDEO_ID_COL=?", new String[] {Long.toString(id)},
                null, null, null);
        // A single history row is enough to count as history.
        boolean r = cursor.getCount() > 0;
        cursor.close();
        return r;
    }

    /**
     * Returns the new row id, or -1 for a null or invalid film. A null url is stored as an empty
     * string, and the year is cut to four characters, e.g. "2010-2012" to "2010".
     */
    public static long insertFilm(SQLiteDatabase db, Film film) {
        if (film == null || !film.isValid())
            return -1;

        String url = film.getUrl();
        ContentValues values = new ContentValues();
        values.put("url", url != null ? url : "");
        values.put("name", film.getName());
        values.put("extname", film.getOriginalName());
        String yearStr = film.getYear();
        if (!TextUtils.isEmpty(yearStr) && yearStr.length() > 4)
            yearStr = yearStr.substring(0, 4);
        values.put("is_serial", FilmLookup.isSeries(film) ? 1 : 0);
        values.put("is_anime", FilmLookup.isAnime2(film) ? 1 : 0);
        values.put("years", yearStr);
        values.put("poster", film.getPoster());
        values.put("SOURCE_ID_COL", film.getSourceId());
        long filmId = db.insert("items", null, values);
        // Sources 40, 6 and 15 also get an external reference keyed to the new row: the url as
        // hdrezkaurl or filmixurl, or for 15 the film's id as kpid.
        if (film.getSourceId() == 40)
            FilmRefStore.writeRef(db, filmId, "hdrezkaurl", film.getUrl());
        else if (film.getSourceId() == 6)
            FilmRefStore.writeRef(db, filmId, "filmixurl", film.getUrl());
        else if (film.getSourceId() == 15)
            FilmRefStore.writeRef(db, filmId, "kpid", film.getId());
        return filmId;
    }

    /**
     * Builds a partial update. Url and source id are written only for HdrezkaFilm (40) and
     * FilmixFilm (6), and extname only when present. The series and anime flags are always
     * recomputed. Refs are written last, only for a valid FilmWithRefs.
     */
    static void updateFilmRecord(SQLiteDatabase db, long filmId, Film film) {
        ContentValues values = new ContentValues();
        if (film == null)
            return;

        String url = film.getUrl(), poster = null;
        int sourceId = 0;
        boolean isHdrezka = film instanceof HdrezkaFilm,
                isFilmix = film instanceof FilmixFilm,
                isKP = film instanceof KPFilm;
        if (isHdrezka) {
            sourceId = 40;
            if (!TextUtils.isEmpty(url))
                values.put("url", url);
            poster = film.getPoster();
        } else if (isFilmix) {
            sourceId = 6;
            if (!TextUtils.isEmpty(url))
                values.put("url", url);
            poster = film.getPoster();
        } else if (isKP) {
            poster = film.getPoster();
        }
        if (sourceId > 0)
            values.put("SOURCE_ID_COL", sourceId);
        if (!TextUtils.isEmpty(film.getOriginalName()))
            values.put("extname", film.getOriginalName());

        boolean hasRefs = film instanceof FilmWithRefs;
        values.put("is_serial", FilmLookup.isSeries(film) ? 1 : 0);
        values.put("is_anime", FilmLookup.isAnime2(film) ? 1 : 0);
        String kpId = hasRefs ? ((FilmWithRefs) film).getKPId() : null;
        // A kp id of "0" counts as absent.
        if ("0".equalsIgnoreCase(kpId))
            kpId = null;
        // Without a poster from the film, one is built from a kp id taken from the film or else
        // from the filmids row stored for this id; with no kp id the poster column is left
        // unchanged.
        if (TextUtils.isEmpty(poster)) {
            if (hasRefs && !"0".equalsIgnoreCase(((FilmWithRefs) film).getKPId()))
                kpId = ((FilmWithRefs) film).getKPId();
            if (TextUtils.isEmpty(kpId)) {
                Cursor kCursor = db.query("filmids", new String[] {"kpid"}, "VIDEO_ID_COL=?", new String[] {Long.toString(filmId)}, null, null, null);
                if (kCursor.moveToFirst())
                    kpId = kCursor.getString(0);
                kCursor.close();
            }
            if (!TextUtils.isEmpty(kpId))
                poster = KPUrlUtils.buildIphonePosterUrl(kpId);
        }
        if (!TextUtils.isEmpty(poster))
            values.put("poster", poster);
        if (values.size() > 0)
            db.update("items", values, "_id=?", new String[]{Long.toString(filmId)});
        if (film.isValid() && hasRefs)
            FilmRefStore.writeRefs(db, (FilmWithRefs) film, filmId);
    }

    /**
     * Empties all six film tables, items included, then closes the database.
     */
    public void clearAll() {
        SQLiteDatabase db = getDatabase(true);
        DbSchema.clearTable(db, "history");
        DbSchema.clearTable(db, "episodes");
        DbSchema.clearTable(db, "video_position");
        DbSchema.clearTable(db, "app_favorites");
        DbSchema.clearTable(db, "filmids");
        DbSchema.clearTable(db, "items");
        db.close();
    }

    public void clearFavorites() {
        SQLiteDatabase db = getDatabase(true);
        DbSchema.clearTable(db, "app_favorites");
    }

    /**
     * Selects no status, ep_unseen or SOURCE_ID_COL column, so the result is always a plain DbFilm
     * with source id 0. Negative or unknown ids return null.
     */
    public DbFilm getFilmById(int videoId) {
        DbFilm result = null;

        if (videoId >= 0) {
            SQLiteDatabase db = getDatabase(false);
            String[] cols = new String[] {"_id", "url", "name", "extname", "years", "poster", "trailer"};

            Cursor c = db.query("items", cols,
                    String.format("%s=?", "_id"), new String[] {Integer.toString(videoId)},
                    null, null, null);
            if (c.moveToFirst())
            result = DbHelper.cursorToFilm(c);
            c.close();
        }

        return result;
    }

    /**
     * Resolves the id with findIdByUrl's full cascade, including the site-id passes, then loads
     * the row as getFilmById does; null when nothing matches.
     */
    public DbFilm getFilmByUrl(String url) {
        DbFilm result = null;

        SQLiteDatabase db = getDatabase(false);
        int id = FilmRepository.findIdByUrl(db, url);
        if (id >= 0) {
            String[] cols = new String[] {"_id", "url", "name", "extname", "years", "poster", "trailer"};

            Cursor c = db.query("items", cols,
                    String.format("%s=?", "_id"), new String[] {Integer.toString(id)},
                    null, null, null);
            if (c.moveToFirst())
                result = DbHelper.cursorToFilm(c);
            c.close();
        }

        return result;
    }

    public int findId(Film filmDetails) {
        return FilmRepository.findExistingId(getDatabase(false), filmDetails);
    }

    /**
     * Replaces a film's poster with one built from its kp id and returns it. Returns null when
     * there is no context, the film is null or from source 15, the poster already contains
     * "yandex" or "kinopoisk", or there is no kp id, no stored row or no built url. On success
     * both the passed object and the items row change.
     */
    public String updatePoster(Film filmDetails) {
        Context ctx = contextRef.get();
        if (ctx == null || filmDetails == null || filmDetails.getSourceId() == 15)
            return null;
        String poster = filmDetails.getPoster();
        if (!TextUtils.isEmpty(poster) && (poster.contains("yandex") || poster.contains("kinopoisk")))
            return null;

        String kpId = new FilmRefStore(ctx).getKpId(filmDetails);
        if (TextUtils.isEmpty(kpId))
            return null;

        int videoId = findId(filmDetails);
        // An id of 0 is also treated as not found here.
        if (videoId <= 0)
            return null;

        ContentValues values = new ContentValues();

        String newPoster = KPUrlUtils.buildIphonePosterUrl(kpId);
        if (TextUtils.isEmpty(newPoster))
            return null;

        filmDetails.setPoster(newPoster);
        values.put("poster", newPoster);

        SQLiteDatabase db = getDatabase(true);
        db.update("items", values, "_id=?", new String[]{Long.toString(videoId)});
        return newPoster;
    }

    /**
     * url and SOURCE_ID_COL are always written, so a null url sets the column to NULL. Poster,
     * name, extname and year are written only when non-empty, with year cut to four characters.
     * Refs are written before the items update whatever its outcome; true means at least one items
     * row changed.
     */
    public boolean updateFilmById(int videoId, FilmWithRefs filmRefDetails) {
        boolean r = false;
        if (filmRefDetails == null)
            return false;
        if (videoId > 0) {
            ContentValues values = new ContentValues();
            if (!TextUtils.isEmpty(filmRefDetails.getPoster()))
                values.put("poster", filmRefDetails.getPoster());
            values.put("url", filmRefDetails.getUrl());
            values.put("SOURCE_ID_COL", filmRefDetails.getSourceId());
            if (!TextUtils.isEmpty(filmRefDetails.getName()))
                values.put("name", filmRefDetails.getName());
            if (!TextUtils.isEmpty(filmRefDetails.getOriginalName()))
                values.put("extname", filmRefDetails.getOriginalName());

            if (!TextUtils.isEmpty(filmRefDetails.getYear())) {
                String yearStr = filmRefDetails.getYear();
                if (!TextUtils.isEmpty(yearStr) && yearStr.length() > 4)
                    yearStr = yearStr.substring(0, 4);
                values.put("years", yearStr);
            }
            values.put("is_serial", filmRefDetails.isSerial() ? 1 : 0);
            values.put("is_anime", filmRefDetails.isAnime() ? 1 : 0);

            SQLiteDatabase db = getDatabase(true);
            FilmRefStore.writeRefs(db, filmRefDetails, videoId);

            int v = db.update("items", values, "_id=?", new String[]{Long.toString(videoId)});
            if (v > 0)
                r = true;
        }
        return r;
    }

    /**
     * Finds the row from the refs object itself, cast to Film, and updates it; false when it is
     * not a Film or no id above 0 matches.
     */
    public boolean updateExistingFilm(FilmWithRefs filmRefDetails) {
        boolean r = false;
        if (filmRefDetails != null && filmRefDetails instanceof Film) {
            int videoId = findId((Film) filmRefDetails);
            if (videoId > 0)
                r = updateFilmById(videoId, filmRefDetails);
        }
        return r;
    }

    /**
     * The row is located with filmDetails while the values written come from filmRefDetails; a
     * null filmDetails makes findExistingId return -1, giving false.
     */
    public boolean updateFilmIfExists(Film filmDetails, FilmWithRefs filmRefDetails) {
        boolean result = false;
        if (filmRefDetails == null)
            return result;

        int id = findId(filmDetails);
        if (id > 0)
            result = updateFilmById(id, filmRefDetails);

        return result;
    }
}
