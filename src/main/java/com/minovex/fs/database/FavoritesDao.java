/*
 * Keeps a user's film lists (favorites, finished, for later, in progress) in the "app_favorites"
 * table, where each row links a film row in "items" (through VIDEO_ID_COL) to a section and an
 * optional subsection. Film rows are found, inserted, updated and pruned through FilmRepository;
 * this class manages only the link rows and the queries that join them back to "items". Every
 * method opens the database through the shared DbHelper instance, using the application context
 * held weakly. getFavStatus builds on getSections and may also enqueue DumpFilmInfoWorker jobs
 * when a listed film lacks external ids.
 */
package com.minovex.fs.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.minovex.fs.entities.FavStatus;

import app.favorites.FavoriteScheduler;
import dkc.video.hdbox.bg.workers.DumpFilmInfoWorker;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.FilmWithRefs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import timber.log.Timber;

public class FavoritesDao {
    /**
     * Holds the application context rather than the caller's, so an Activity passed to the
     * constructor is not kept alive by this object.
     */
    private final WeakReference<Context> appContextRef;

    public FavoritesDao(Context context) {
        this.appContextRef = new WeakReference<>(context.getApplicationContext());
    }

    /**
     * Both modes go through the same DbHelper singleton, so callers share one helper and its
     * connection.
     */
    private SQLiteDatabase openDatabase(boolean writable) {
        SQLiteOpenHelper helper = DbHelper.getInstance(appContextRef.get());
        return writable ? helper.getWritableDatabase() : helper.getReadableDatabase();
    }

    /**
     * Returns the link row _id for filmId whose section equals category ignoring case, or -1 when
     * filmId is negative or no row matches. The section is compared in Java, so category must be
     * non-null whenever the film has link rows.
     */
    private int findFavoriteId(int filmId, String category) {
        int result = -1;
        if (filmId >= 0) {
            SQLiteDatabase db = openDatabase(false);
            Cursor cursor = db.query("app_favorites", new String[]{"_id", "section"}, "VIDEO_ID_COL=?", new String[]{Integer.toString(filmId)}, null, null, null);
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                if (category.equalsIgnoreCase(cursor.getString(1))) {
                    result = cursor.getInt(0);
                    break;
                }
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Checks for a link row in any section, which is what a caller needs before deciding a film
     * row is still referenced.
     */
    static boolean isVideoInFavorites(SQLiteDatabase db, long videoId) {
        Cursor cursor = db.query("app_favorites", new String[]{"_id"}, "VIDEO_ID_COL=?", new String[]{Long.toString(videoId)}, null, null, null);
        boolean result = cursor.getCount() > 0;
        cursor.close();
        return result;
    }

    /**
     * A negative filmId, the not-found value used throughout, is ignored. Only the link row for
     * this one section is deleted, and then FilmRepository.deleteIfUnused decides what happens to
     * the film row.
     */
    public void deleteFavoriteById(int filmId, String section) {
        if (filmId >= 0) {
            int favId = findFavoriteId(filmId, section);
            if (favId >= 0) {
                SQLiteDatabase db = openDatabase(true);
                db.delete("app_favorites", "_id=?", new String[]{Integer.toString(favId)});
                FilmRepository.deleteIfUnused(db, filmId);
            }
        }
    }

    /**
     * The film is resolved to its stored row id first; if it is not stored, the id is negative and
     * deleteFavoriteById does nothing.
     */
    public void deleteFavorite(Film film, String section) {
        System.out.println("favorite deleted with id: " + film.getUrl());
        SQLiteDatabase db = this.openDatabase(false);
        deleteFavoriteById(FilmRepository.findExistingId(db, film), section);
    }

    public Cursor getFavoritesCursor(String category, String subsection, int sort, boolean reverse) {
        // Sort 0 and any unlisted value order by show_started descending then name; 1 orders by
        // name; 2 puts the most recently added link rows first; 3 orders by years descending then
        // name.
        String order = String.format("%s desc, %s asc", "show_started", "name");
        if (sort == 1)
            order = String.format(" %s asc", "name");
        else if (sort == 2)
            order = "R.fav_id desc";
        else if (sort == 3)
            order = String.format("%s desc, %s asc", "years", "name");

        ArrayList<String> args = new ArrayList<>();
        args.add(String.valueOf(category));
        String innerQuery = String.format("SELECT %s, %s as fav_id FROM %s WHERE %s=?", "VIDEO_ID_COL", "_id", "app_favorites", "section");
        // An empty subsection or "all" in any case means no subsection filter; for example
        // category "favorites" with subsection "serials" gives the arguments ["favorites",
        // "serials"].
        if (!TextUtils.isEmpty(subsection) && !subsection.equalsIgnoreCase("all")) {
            innerQuery = innerQuery + String.format(" and %s=?", "subsection");
            args.add(subsection);
        }

        // Joins "items" to the filtered link rows, exposing items._id as _id alongside the display
        // columns; the sort 2 order refers to the fav_id alias made in the inner query. The caller
        // owns the returned cursor and must close it.
        String query = String.format("SELECT %s.%s as %s, %s FROM %s INNER JOIN (%s) R ON %s.%s=R.%s  ORDER BY %s", "items", "_id", "_id", TextUtils.join(", ", new String[]{"url", "SOURCE_ID_COL", "name", "extname", "years", "poster", "trailer"}), "items", innerQuery, "items", "_id", "VIDEO_ID_COL", order);

        SQLiteDatabase db = openDatabase(false);
        return db.rawQuery(query, args.toArray(new String[0]));
    }

    /**
     * Section names are matched ignoring case and unknown sections are skipped; any exception is
     * logged and the flags set so far are returned.
     */
    public FavStatus getFavStatus(Film film) {
        FavStatus status = new FavStatus();
        try {
            if (film != null) {
                for (String section : getSections(film)) {
                    if ("favorites".equalsIgnoreCase(section)) {
                        status.setInFavorites(true);
                    } else if ("finished".equalsIgnoreCase(section)) {
                        status.setInDone(true);
                    } else if ("forlater".equalsIgnoreCase(section)) {
                        status.setInFuture(true);
                    } else if ("inprocess".equalsIgnoreCase(section)) {
                        status.setInProgress(true);
                    }

                }
            }
            // schedule lookups of missing TMDB / TVDB ids
            if ((status.isInProgress() ||
                    status.isInFavorites() ||
                    status.isInFuture()) &&
                    appContextRef != null &&
                    film instanceof FilmWithRefs &&
                    !((FilmWithRefs)film).getRefs().isEmpty()) {
                // A serial without a tmdbshow id gets job 52 and a non-serial without a tmdb id
                // gets job 51; a serial without a tvdb id additionally gets job 50, so one call
                // can enqueue two jobs. Finished-only films trigger none.
                final boolean isSerial = ((FilmWithRefs) film).isSerial();
                if (isSerial && TextUtils.isEmpty(((FilmWithRefs) film).getRefs().tmdbshow)) {
                    DumpFilmInfoWorker.enqueue(appContextRef.get(), 52, film);
                } else if (!isSerial && TextUtils.isEmpty(((FilmWithRefs) film).getRefs().tmdb)) {
                    DumpFilmInfoWorker.enqueue(appContextRef.get(), 51, film);
                }

                if (isSerial && TextUtils.isEmpty(((FilmWithRefs) film).getRefs().tvdb)) {
                    DumpFilmInfoWorker.enqueue(appContextRef.get(), 50, film);
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }
        return status;
    }

    /**
     * Returns one row per subsection with its count inside the given section, leaving out "clips"
     * and "concerts". Rows whose subsection is NULL drop out, because NULL NOT IN (...) is not
     * true in SQLite.
     */
    public Cursor getSubsectionCounts(String category) {
        SQLiteDatabase db = openDatabase(false);
        return db.query(
                true,
                "app_favorites",
                new String[]{"subsection", String.format("count(%s)", "subsection")},
                String.format("%s=? and %s not in(?, ?)", "section", "subsection"),
                new String[]{category, "clips", "concerts"},
                "subsection",
                null,
                null,
                null);
    }

    /**
     * Returns the new link row id, or -1 when the film is null or invalid, has no usable row id,
     * or is already in this category.
     */
    public long addFavorite(Film film, String category, String subCategory) {
        SQLiteDatabase db = openDatabase(true);
        int videoId = FilmRepository.findExistingId(db, film);
        if (film != null && film.isValid()) {
            if (videoId < 0) {
                videoId = (int)FilmRepository.insertFilm(db, film);
            }

            // Checked again because the insert may not have produced a usable id.
            if (videoId >= 0) {
                int favId = findFavoriteId(videoId, category);
                if (favId < 0) {
                    // Stored film fields are refreshed from the passed film only when a new link
                    // is about to be added.
                    FilmRepository.updateFilmRecord(db, videoId, film);
                    ContentValues values = new ContentValues();
                    values.put("VIDEO_ID_COL", videoId);
                    values.put("section", category);
                    values.put("subsection", subCategory);
                    // SQLiteDatabase.insert returns -1 on failure, matching this method's own
                    // failure value.
                    return db.insert("app_favorites", null, values);
                }
            }
        }
        return -1L;
    }

    /**
     * Returns every section the film is linked to, in query order, or an empty list when the film
     * has no stored row.
     */
    public ArrayList<String> getSections(Film film) {
        ArrayList<String> sections = new ArrayList<>();
        SQLiteDatabase db = openDatabase(false);
        int videoId = FilmRepository.findExistingId(db, film);
        if (videoId >= 0) {
            Cursor cursor = db.query("app_favorites", new String[]{"section"}, "VIDEO_ID_COL=?", new String[]{Long.toString(videoId)}, null, null, null);
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                sections.add(cursor.getString(0));
            }
            cursor.close();
        }
        return sections;
    }

    public boolean isFinished(Film film) {
        boolean finished = false;
        SQLiteDatabase db = this.openDatabase(false);
        int videoId = FilmRepository.findExistingId(db, film);
        if (videoId >= 0) {
            Cursor cursor = db.query("app_favorites", new String[]{"section"}, "VIDEO_ID_COL=? and section=?", new String[]{Long.toString(videoId), "finished"}, null, null, null);
            // True as soon as one "finished" link row exists for the film.
            finished = cursor.moveToNext();
            cursor.close();
        }
        return finished;
    }

    /**
     * Only FilmWithRefs films are handled; the resolved subsection is written to every link row of
     * the film across all sections, and an empty result leaves them unchanged.
     */
    public void updateSubsection(Film film) {
        if (film instanceof FilmWithRefs) {
            SQLiteDatabase db = this.openDatabase(false);
            int videoId = FilmRepository.findExistingId(db, film);
            if (videoId >= 0) {
                String sub = FavoriteScheduler.resolveCategory(appContextRef.get(), film);
                if (!TextUtils.isEmpty(sub)) {
                    ContentValues values = new ContentValues();
                    values.put("subsection", sub);
                    db.update("app_favorites", values, "VIDEO_ID_COL=?", new String[]{Long.toString(videoId)});
                }
            }
        }
    }
}
