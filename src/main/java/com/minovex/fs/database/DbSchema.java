package com.minovex.fs.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Tables of fs.db, as DbHelper, WatchHistoryDb, FilmRepository, FilmRefStore and FavoritesDao use
 * them. VIDEO_ID_COL in the other tables is the _id of a row in items.
 */
public class DbSchema {

    private static final String[] TABLES = {
            "CREATE TABLE IF NOT EXISTS items (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, name TEXT, "
                    + "extname TEXT, years TEXT, poster TEXT, trailer TEXT, status TEXT, SOURCE_ID_COL INTEGER DEFAULT 0, "
                    + "is_serial INTEGER DEFAULT 0, is_anime INTEGER DEFAULT 0, show_started INTEGER DEFAULT 0, "
                    + "ep_unseen INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS filmids (_id INTEGER PRIMARY KEY AUTOINCREMENT, VIDEO_ID_COL INTEGER, "
                    + "kpid TEXT, filmixurl TEXT, hdrezkaurl TEXT, tmdbid TEXT, tvdbid TEXT, backdrop TEXT)",
            "CREATE TABLE IF NOT EXISTS history (_id INTEGER PRIMARY KEY AUTOINCREMENT, VIDEO_ID_COL INTEGER, "
                    + "FILE_NAME_COL TEXT, FOLDER_ID_COL TEXT, WATCH_DATE_COL INTEGER, SOURCE_ID_COL INTEGER, "
                    + "SEASON_COL INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS episodes (_id INTEGER PRIMARY KEY AUTOINCREMENT, VIDEO_ID_COL INTEGER, "
                    + "EPISODE_COL INTEGER, SEASON_COL INTEGER, WATCH_DATE_COL INTEGER)",
            "CREATE TABLE IF NOT EXISTS video_position (_id INTEGER PRIMARY KEY AUTOINCREMENT, VIDEO_ID_COL INTEGER, "
                    + "FILE_NAME_COL TEXT, POSITION_COL INTEGER)",
            "CREATE TABLE IF NOT EXISTS app_favorites (_id INTEGER PRIMARY KEY AUTOINCREMENT, VIDEO_ID_COL INTEGER, "
                    + "section TEXT, subsection TEXT)"
    };

    public static void createTables(SQLiteDatabase db) {
        for (String sql : TABLES)
            db.execSQL(sql);
    }

    /**
     * Tables an older file lacks are added; existing rows stay.
     */
    public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        createTables(db);
    }

    public static void clearTable(SQLiteDatabase db, String table) {
        db.delete(table, null, null);
    }
}
