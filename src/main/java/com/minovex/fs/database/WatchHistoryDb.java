/*
 * Stores and reads per-film viewing state in a local SQLite database: watched episodes in the
 * episodes table, played files with source, folder key, season and timestamp in the history table,
 * and resume positions in video_position. Each public call opens the database through the shared
 * DbHelper instance and resolves the film to a row id with FilmRepository.findExistingId, treating
 * a negative id as a film with no stored row. Read methods then answer with an empty result,
 * false, 0, -1 or null. Writing methods such as saveHistory, savePosition and updateEpisodeWatch
 * first insert a missing film so their rows have a parent id. File names are lowercased both when
 * written and when used as query arguments, so matching does not depend on the caller's case.
 */
package com.minovex.fs.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.minovex.fs.entities.PlayHistoryItem;
import com.minovex.fs.util.PlaybackTracker;

import dkc.video.services.entities.Episode;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.Video;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Helper class for film watch history, watched episodes and video positions.
 */
public class WatchHistoryDb {
    /**
     * Holds the application context rather than the caller's, so keeping this helper does not keep
     * an activity alive; the reference is read again on every database access.
     */
    private final WeakReference<Context> contextRef;

    public WatchHistoryDb(Context ctx) {
        contextRef = new WeakReference<>(ctx.getApplicationContext());
    }

    /**
     * Asks DbHelper for its instance on every call; callers pass true only when they insert,
     * update or delete.
     */
    private SQLiteDatabase getDatabase(boolean writable) {
        SQLiteOpenHelper helper = DbHelper.getInstance(contextRef.get());
        return writable ? helper.getWritableDatabase() : helper.getReadableDatabase();
    }

    /**
     * Get all watched episodes for given film and season, stored in local database
     *
     * @param season season to get episodes for
     */
    public List<Integer> getWatchedEpisodes(int season, Film film) {
        SQLiteDatabase db = getDatabase(false);
        long vId = FilmRepository.findExistingId(db, film);
        // A film without a stored row cannot have watched episodes, so an empty list is returned
        // without querying.
        if (vId < 0) return new ArrayList<>();

        List<Integer> viewedEpisodes = new ArrayList<>();
        // No ordering is given, so episodes come back in table order, and duplicate rows for one
        // episode appear more than once.
        final Cursor cursor = db.query("episodes",
                new String[]{"EPISODE_COL"},
                String.format("%s=? and %s=?", "VIDEO_ID_COL", "SEASON_COL"),
                new String[]{Long.toString(vId), Integer.toString(season)},
                null, null, null);
        // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop runs
        // zero times.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            viewedEpisodes.add(cursor.getInt(0));
            cursor.moveToNext();
        }
        cursor.close();
        return viewedEpisodes;
    }

    /**
     * Get watched files of given source for film, mapped to their latest watch date
     */
    public Map<String, Long> getWatchedFiles(int sourceId, Film film) {
        Map<String, Long> viewedFiles = new HashMap<>();
        SQLiteDatabase db = getDatabase(false);
        long vId = FilmRepository.findExistingId(db, film);
        if (vId < 0) return viewedFiles;

        // Rows come newest first, so the first row seen for a file name carries its latest watch
        // date.
        final Cursor cursor = db.query("history",
                new String[]{"FILE_NAME_COL", "WATCH_DATE_COL"},
                String.format("%s=? and %s=?", "VIDEO_ID_COL", "SOURCE_ID_COL"),
                new String[]{Long.toString(vId), Integer.toString(sourceId)},
                null, null, "WATCH_DATE_COL DESC");
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Lowercasing here merges names that differ only in case into one map key.
                String file = cursor.getString(0).toLowerCase();
                long date = cursor.getLong(1);
                // Older rows are skipped: rows ("Ep1.mkv", 200) then ("ep1.mkv", 100) give the
                // single entry ep1.mkv -> 200.
                if (!viewedFiles.containsKey(file)) {
                    viewedFiles.put(file, date);
                }
                cursor.moveToNext();
            }
        } catch (Exception e) {
            // A read failure is logged and the entries collected so far are still returned.
            Timber.e(e);
        } finally {
            cursor.close();
        }
        return viewedFiles;
    }

    /**
     * Check if there are watched episodes for current season and film
     */
    public boolean hasEpisodes(int season, Film film) {
        SQLiteDatabase db = getDatabase(false);
        long vId = FilmRepository.findExistingId(db, film);
        if (vId < 0) return false;

        boolean hasEpisodes = false;
        final Cursor cursor = db.query("episodes",
                new String[]{"_id"},
                String.format("%s=? and %s=?", "VIDEO_ID_COL", "SEASON_COL"),
                new String[]{Long.toString(vId), Integer.toString(season)},
                null, null, null);
        // Only the row count matters; no row is read.
        if (cursor.getCount() > 0) {
            hasEpisodes = true;
        }
        cursor.close();
        return hasEpisodes;
    }

    /**
     * Same check as hasEpisodes, but across every season of the film.
     */
    public boolean hasAnyEpisodes(Film film) {
        SQLiteDatabase db = getDatabase(false);
        long vId = FilmRepository.findExistingId(db, film);
        if (vId < 0) return false;

        boolean has = false;
        final Cursor cursor = db.query("episodes",
                new String[]{"_id"},
                String.format("%s=?", "VIDEO_ID_COL"),
                new String[]{Long.toString(vId)},
                null, null, null);
        if (cursor.getCount() > 0) {
            has = true;
        }
        cursor.close();
        return has;
    }

    /**
     * Mark or unmark episode as watched and save to database
     */
    public void updateEpisodeWatch(Film film, int season, int episode, boolean state) {
        SQLiteDatabase db = getDatabase(true);
        long vId = FilmRepository.findExistingId(db, film);
        // A missing film is inserted, while an existing row is refreshed with the current film
        // data before the episode is marked.
        if (vId < 0) {
            vId = FilmRepository.insertFilm(db, film);
        } else {
            FilmRepository.updateFilmRecord(db, vId, film);
        }

        // A negative id after insertion is taken as a failed insert, and nothing is recorded.
        if (vId >= 0) {
            setEpisodeWatched(season, episode, vId, state);
        }
    }

    /**
     * Mark or unmark episode as watched in database
     */
    private void setEpisodeWatched(int season, int episode, long vid, boolean state) {
        // Seasons of zero or less are rejected, so such episodes can never be marked or unmarked.
        // Marking inserts a new row without looking for an existing one; unmarking deletes every
        // matching row.
        if (vid < 0 || season <= 0) return;
        SQLiteDatabase db = getDatabase(true);
        if (state) {
            ContentValues values = new ContentValues();
            values.put("VIDEO_ID_COL", vid);
            values.put("EPISODE_COL", episode);
            values.put("SEASON_COL", season);
            // Watch dates are stored in milliseconds since the epoch.
            values.put("WATCH_DATE_COL", new Date().getTime());
            db.insert("episodes", null, values);
        } else {
            db.delete("episodes", "VIDEO_ID_COL=? and EPISODE_COL=? and SEASON_COL=?",
                    new String[]{Long.toString(vid), Integer.toString(episode), Integer.toString(season)});
        }
    }

    /**
     * Deletes every history row whose folder id equals the lowercased argument; an empty or null
     * id deletes nothing.
     */
    public void deleteHistoryByFolder(String folderId) {
        if (TextUtils.isEmpty(folderId)) return;
        SQLiteDatabase db = getDatabase(true);
        db.delete("history", "FOLDER_ID_COL=?",
                new String[]{folderId.toLowerCase()});
    }

    public long getLastWatchDate(String folderId) {
        if (TextUtils.isEmpty(folderId)) return 0;
        long date = 0;
        // Newest-first ordering makes the first row the latest watch; 0 is returned for an empty
        // id or a folder with no history.
        final Cursor cursor = getDatabase(false).query("history",
                new String[]{"WATCH_DATE_COL"},
                "FOLDER_ID_COL=?",
                new String[]{folderId.toLowerCase()},
                null, null, "WATCH_DATE_COL DESC");
        try {
            if (cursor.moveToFirst()) {
                date = cursor.getLong(0);
            }
        } catch (Exception e) {
            Timber.e(e);
        } finally {
            cursor.close();
        }
        return date;
    }

    public long getWatchDateForSource(String fileName, int sourceId) {
        if (TextUtils.isEmpty(fileName)) return 0;
        long date = 0;
        // Same newest-first lookup as getLastWatchDate, matched by lowercased file name and source
        // id instead of folder.
        final Cursor cursor = getDatabase(false).query("history",
                new String[]{"WATCH_DATE_COL"},
                String.format("%s=? and %s=?", "FILE_NAME_COL", "SOURCE_ID_COL"),
                new String[]{fileName.toLowerCase(), Integer.toString(sourceId)},
                null, null, "WATCH_DATE_COL DESC");
        try {
            if (cursor.moveToFirst()) {
                date = cursor.getLong(0);
            }
        } catch (Exception e) {
            Timber.e(e);
        } finally {
            cursor.close();
        }
        return date;
    }

    /**
     * Delegates to FilmRepository.hasHistory for the film's row; a film without a row is reported
     * as not started.
     */
    public boolean hasShowStarted(Film film) {
        SQLiteDatabase db = getDatabase(false);
        long vId = FilmRepository.findExistingId(db, film);
        if (vId >= 0) {
            return FilmRepository.hasHistory(db, vId);
        }
        return false;
    }

    /**
     * True when the history table holds at least one row for any film, found by trying to move to
     * the first row.
     */
    public boolean hasHistory() {
        final Cursor cursor = getDatabase(false).query("history",
                new String[]{"_id"}, null, null, null, null, null);
        boolean hasHistory = cursor.moveToNext();
        cursor.close();
        return hasHistory;
    }

    public void saveHistory(Film film, Video video, boolean saveEpisodes) {
        SQLiteDatabase db = getDatabase(true);
        long vId = FilmRepository.findExistingId(db, film);
        // A missing film is inserted, but unlike updateEpisodeWatch an existing film row is not
        // refreshed here.
        if (vId < 0) {
            vId = FilmRepository.insertFilm(db, film);
        }
        if (vId >= 0) {
            // Videos that are not episodes are stored with season 0.
            int season = 0;
            if (video instanceof Episode) {
                // saveEpisodes controls only the episodes table; the history row below is written
                // either way.
                if (saveEpisodes) {
                    setEpisodeWatched(((Episode) video).getSeason(), ((Episode) video).getEpisode(), vId, true);
                }
                season = ((Episode) video).getSeason();
            }
            String id = video.getId();
            // A video without an id gets no history row, though the film row and episode mark
            // above are still written.
            if (!TextUtils.isEmpty(id)) {
                ContentValues values = new ContentValues();
                values.put("VIDEO_ID_COL", vId);
                values.put("FILE_NAME_COL", id.toLowerCase());
                values.put("FOLDER_ID_COL", PlaybackTracker.getVideoKey(video));
                values.put("WATCH_DATE_COL", new Date().getTime());
                values.put("SOURCE_ID_COL", video.getSourceId());
                values.put("SEASON_COL", season);
                // Each call appends a row, so repeated plays leave several rows per file; readers
                // take the newest by WATCH_DATE_COL.
                db.insert("history", null, values);
            }
        }
    }

    public long getPosition(Film film, String id) {
        // -1 means no id, no film row, or no saved position.
        if (TextUtils.isEmpty(id)) return -1;
        SQLiteDatabase db = getDatabase(false);
        long vId = FilmRepository.findExistingId(db, film);
        if (vId < 0) return -1;

        int position = -1;
        // The id is lowercased to match the form savePosition writes.
        final Cursor cursor = db.query("video_position", new String[]{"POSITION_COL"},
                String.format("%s=? and %s=?", "VIDEO_ID_COL", "FILE_NAME_COL"),
                new String[]{Long.toString(vId), id.toLowerCase()},
                null, null, null);
        if (cursor.moveToFirst()) {
            position = cursor.getInt(0);
        }
        cursor.close();
        return position;
    }

    public void savePosition(Film film, String id, long position) {
        if (TextUtils.isEmpty(id)) return;
        SQLiteDatabase db = getDatabase(true);
        long vId = FilmRepository.findExistingId(db, film);
        // A missing film is inserted so the position has a parent id.
        if (vId < 0) {
            vId = FilmRepository.insertFilm(db, film);
        }
        if (vId >= 0) {
            // Deleting before inserting leaves one position row per film and file after each save,
            // so getPosition's first row is the current one.
            db.delete("video_position", String.format("%s=? and %s=?",
                    "VIDEO_ID_COL", "FILE_NAME_COL"),
                    new String[]{Long.toString(vId), id.toLowerCase()});
            ContentValues values = new ContentValues();
            values.put("VIDEO_ID_COL", vId);
            values.put("FILE_NAME_COL", id.toLowerCase());
            values.put("POSITION_COL", position);
            db.insert("video_position", null, values);
        }
    }

    public void clearAll() {
        SQLiteDatabase db = getDatabase(true);
        // Clears the three watch tables through DbSchema, then sets show_started to 0 on every
        // items row so getStartedItems returns nothing; the items rows themselves are kept.
        DbSchema.clearTable(db, "history");
        DbSchema.clearTable(db, "episodes");
        DbSchema.clearTable(db, "video_position");
        ContentValues values = new ContentValues();
        values.put("show_started", 0);
        db.update("items", values, null, null);
    }

    public void clearFilmIds() {
        SQLiteDatabase db = getDatabase(true);
        DbSchema.clearTable(db, "filmids");
    }

    /**
     * Clear episodes in database for given film and season number
     *
     * @param film   film to clear episodes for
     * @param season season of given film
     */
    public void clearEpisodes(Film film, int season) {
        SQLiteDatabase db = getDatabase(true);
        long vId = FilmRepository.findExistingId(db, film);
        // A film with no row has no episodes, so nothing is done.
        if (vId < 0) return;
        // The film row is refreshed with the given data before only that season's episodes are
        // deleted; other seasons stay.
        FilmRepository.updateFilmRecord(db, vId, film);
        if (vId >= 0) {
            db.delete("episodes", "VIDEO_ID_COL=? and SEASON_COL=?",
                    new String[]{Long.toString(vId), Integer.toString(season)});
        }
    }

    /**
     * Returns an open cursor over items with a positive start time, most recently started first;
     * the caller must close it.
     */
    public Cursor getStartedItems() {
        SQLiteDatabase db = getDatabase(false);
        return db.query("items",
                new String[]{"_id", "SOURCE_ID_COL", "url",
                        "name", "extname", "status",
                        "years", "poster", "trailer"},
                "show_started > 0",
                null, null, null, "show_started desc");
    }

    public void markShowStarted(Film film) {
        SQLiteDatabase db = getDatabase(true);
        long vId = FilmRepository.findExistingId(db, film);
        if (vId >= 0) {
            // show_started holds whole seconds since the epoch, not the milliseconds used for
            // watch dates; getStartedItems sorts on this value.
            int value = (int) (System.currentTimeMillis() / 1000);
            ContentValues values = new ContentValues();
            values.put("show_started", value);
            db.update("items", values, "_id=?", new String[]{Long.toString(vId)});
            FilmRepository.updateFilmRecord(db, vId, film);
        }
    }

    /**
     * Removes one film's rows from history, episodes and video_position, clears its started mark,
     * and only then passes the id to FilmRepository.deleteIfUnused.
     */
    public void deleteHistory(int vId) {
        System.out.println("history deleted with id: " + vId);
        SQLiteDatabase db = getDatabase(true);
        db.delete("history", "VIDEO_ID_COL=?", new String[]{Integer.toString(vId)});
        db.delete("episodes", "VIDEO_ID_COL=?", new String[]{Integer.toString(vId)});
        db.delete("video_position", "VIDEO_ID_COL=?", new String[]{Integer.toString(vId)});
        ContentValues values = new ContentValues();
        values.put("show_started", 0);
        db.update("items", values, "_id=?", new String[]{Long.toString(vId)});
        FilmRepository.deleteIfUnused(db, vId);
    }

    public void removeVideoHistory(Film film, Video video, boolean saveEpisodes) {
        SQLiteDatabase db = getDatabase(true);
        int vId = FilmRepository.findExistingId(db, film);
        if (vId >= 0) {
            // History rows must match film, lowercased file id and folder key, so rows of the same
            // file under another folder key remain.
            if (!TextUtils.isEmpty(video.getId())) {
                db.delete("history",
                        "VIDEO_ID_COL=? and FILE_NAME_COL=? and FOLDER_ID_COL=?",
                        new String[]{Integer.toString(vId), video.getId().toLowerCase(), PlaybackTracker.getVideoKey(video)});
            }

            // The episode mark is cleared only when saveEpisodes is set, the same flag saveHistory
            // uses to set it.
            if (video instanceof Episode && saveEpisodes) {
                setEpisodeWatched(((Episode) video).getSeason(), ((Episode) video).getEpisode(), vId, false);
            }
            // The position row is matched by the playback id from PlaybackTracker.
            String pid = PlaybackTracker.getPlaybackId(video);
            // Runs even when the video has no id, so a stored position can be cleared without a
            // history row.
            db.delete("video_position",
                    String.format("%s=? and %s=?", "VIDEO_ID_COL", "FILE_NAME_COL"),
                    new String[]{Long.toString(vId), pid});
        }
    }

    /**
     * Returns null when the film has no stored row or no history.
     */
    public PlayHistoryItem getHistoryItem(Film film) {
        SQLiteDatabase db = getDatabase(false);
        long vId = FilmRepository.findExistingId(db, film);
        if (vId >= 0) {
            return findHistoryItem(vId);
        }
        return null;
    }

    private PlayHistoryItem findHistoryItem(long videoId) {
        SQLiteDatabase db = getDatabase(false);
        PlayHistoryItem item = null;
        // Newest-first ordering means the item is built from the latest history row only; columns
        // are looked up by name, so their order in the projection does not matter.
        Cursor cursor = db.query("history", new String[]{
                        "SOURCE_ID_COL", "FOLDER_ID_COL", "FILE_NAME_COL", "SEASON_COL"},
                "VIDEO_ID_COL=?",
                new String[]{Long.toString(videoId)},
                null, null, "WATCH_DATE_COL DESC");
        try {
            if (cursor.moveToNext()) {
                item = new PlayHistoryItem();
                item.setSource(cursor.getInt(cursor.getColumnIndex("SOURCE_ID_COL")));
                item.setSeason(cursor.getInt(cursor.getColumnIndex("SEASON_COL")));
                item.setFolderId(cursor.getString(cursor.getColumnIndex("FOLDER_ID_COL")));
                item.setFileId(cursor.getString(cursor.getColumnIndex("FILE_NAME_COL")));
            }
        } finally {
            cursor.close();
        }
        return item;
    }
}
