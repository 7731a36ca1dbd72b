/*
 * Opens the app's SQLite file fs.db at schema version 27 through one shared helper, and leaves
 * creating and upgrading tables to DbSchema. cursorToFilm turns query rows into DbFilm or HistFilm
 * objects. backupDb and restoreDb copy the database file byte for byte, and restore first checks
 * that the source holds an items table.
 */
package com.minovex.fs.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.minovex.fs.io.FileCopier;
import com.minovex.fs.entities.DbFilm;
import com.minovex.fs.entities.HistFilm;
import com.minovex.fs.util.ImageUrlUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import logging.core.ErrorLogger;

/**
 * SQLite helper class.
 */
public class DbHelper extends SQLiteOpenHelper {

    private static DbHelper instance;

    public DbHelper(Context context) {
        super(context, "fs.db", null, 27);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        // With write-ahead logging off, committed data is kept in fs.db itself rather than in a
        // side log file, so the single-file copy in copyDb captures it.
        db.disableWriteAheadLogging();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DbSchema.createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ErrorLogger.info("Upgrading database from version %d to %d", oldVersion, newVersion);
        DbSchema.upgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    private String getDbPath(Context context) {
        return context.getDatabasePath("fs.db").getAbsolutePath();
    }

    /**
     * Lazily creates one helper, bound to the application context; synchronized so concurrent
     * first calls cannot create two.
     */
    public static synchronized DbHelper getInstance(Context context) {
        if (instance == null)
            instance = new DbHelper(context.getApplicationContext());
        return instance;
    }

    /**
     * The poster, name, extname, years and url columns are read unconditionally. SOURCE_ID_COL,
     * status, ep_unseen, show_started and trailer are optional and skipped when getColumnIndex
     * returns -1. The presence of ep_unseen alone decides that a HistFilm is built.
     */
    public static DbFilm cursorToFilm(Cursor c) {
        int iiposter = c.getColumnIndex("poster");
        int iiname = c.getColumnIndex("name");
        int iiextname = c.getColumnIndex("extname");
        int iiyears = c.getColumnIndex("years");
        int iiurl = c.getColumnIndex("url");
        int iisrcid = c.getColumnIndex("SOURCE_ID_COL");
        int iStatus = c.getColumnIndex("status");
        int iEpUnseen = c.getColumnIndex("ep_unseen");
        int iStarted = c.getColumnIndex("show_started");
        int iTrailer = c.getColumnIndex("trailer");
        int source = iisrcid >= 0 ? c.getInt(iisrcid) : 0;
        DbFilm r = (iEpUnseen >= 0) ? new HistFilm() : new DbFilm();
        r.setSourceId(source);
        String year = c.getString(iiyears);
        // Strips parentheses, e.g. "(2010)" becomes "2010".
        if (!TextUtils.isEmpty(year))
            year = year.replace("(", "").replace(")", "");

        // True only when ep_unseen is 1 and show_started is not 0; ep_unseen 1 with show_started 0
        // gives false.
        boolean hasUnseenEpisode = iEpUnseen >= 0 && c.getInt(iEpUnseen) == 1;
        if (iStarted >= 0 && c.getInt(iStarted) == 0)
            hasUnseenEpisode = false;

        if (iTrailer >= 0)
            r.setTrailerUrl(c.getString(iTrailer));

        r.setPoster(ImageUrlUtils.adjustImageUrl(c.getString(iiposter), 2));
        r.setName(c.getString(iiname));
        r.setOriginalName(c.getString(iiextname));
        r.setYear(year);
        r.setUrl(c.getString(iiurl));
        if (iStatus >= 0)
            r.setStatus(c.getString(iStatus));
        if (r instanceof  HistFilm)
            ((HistFilm) r).setHasUnseenEpisode(hasUnseenEpisode);
        return r;
    }

    public static ArrayList<DbFilm> cursorToFilmList(Cursor c) {
        ArrayList<DbFilm> r = new ArrayList<>();
        while (c.moveToNext()) {
            r.add(cursorToFilm(c));
        }
        return r;
    }

    /**
     * Accepts a file only if it opens read-only and sqlite_master lists a table named items; an
     * SQLiteException is logged and counts as invalid.
     */
    private static boolean isValidDb(String dbPath) {
        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
            long size = DatabaseUtils.longForQuery(db, String.format("SELECT count() FROM sqlite_master WHERE type='table' AND name='%s'", "items"), null);
            db.close();
            return (size > 0);
        } catch (SQLiteException e) {
            ErrorLogger.e(e, "testDB");
        }
        return false;
    }

    /**
     * Closes the shared helper so no open connection holds the file, creates missing parent
     * folders, copies, then reopens through getWritableDatabase so the helper checks the copied
     * file's version. Success needs the bytes written to equal the source length; a missing
     * source, failed mkdirs or any exception gives false.
     */
    private boolean copyDb(String srcPath, String destPath) throws IOException {
        boolean r = false;
        try {
            close();
            File out = new File(destPath);
            File src = new File(srcPath);
            if (src.exists()) {
                FileInputStream in;
                FileOutputStream dest;
                if (out.getParentFile().exists() || out.getParentFile().mkdirs()) {
                    in = new FileInputStream(src);
                    dest = new FileOutputStream(out);
                    long written = FileCopier.copyFile(in, dest);
                    getWritableDatabase().close();
                    r = (written == src.length());
                }
            }
        } catch (Exception e) {
            ErrorLogger.e(e);
            r = false;
        }
        return r;
    }

    public boolean backupDb(Context context, String destPath) throws IOException {
        String srcPath = getDbPath(context);
        return copyDb(srcPath, destPath);
    }

    /**
     * Validation comes first, so a file without an items table leaves the live database untouched.
     */
    public boolean restoreDb(Context context, String srcPath) throws IOException {
        boolean r = isValidDb(srcPath);
        if (r) {
            String destPath = getDbPath(context);
            r = copyDb(srcPath, destPath);
        }
        return r;
    }
}
