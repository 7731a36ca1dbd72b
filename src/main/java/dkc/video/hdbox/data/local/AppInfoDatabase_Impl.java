package dkc.video.hdbox.data.local;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.Set;

import app.search.item.SearchQueryDao;
import app.search.item.SearchQueryDaoImpl;
import ixlavex.IxlaVexDao;
import ixlavex.IxlaVexDaoImpl;

/**
 * The implementation Room.databaseBuilder looks up for AppInfoDatabase (what Room's annotation
 * processor would generate): schema version 1 with the tables fixes, SearchQueryLog and refdumps.
 */
public final class AppInfoDatabase_Impl extends AppInfoDatabase {
    private volatile FilmFixDao filmFixDao;
    private volatile SearchQueryDao searchQueryDao;
    private volatile IxlaVexDao ixlaVexDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        final SupportSQLiteOpenHelper.Callback openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `fixes` (`sourceId` INTEGER NOT NULL, `filmId` TEXT, `fieldName` TEXT, `fieldValue` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `SearchQueryLog` (`updated` INTEGER NOT NULL, `text` TEXT, PRIMARY KEY(`text`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `refdumps` (`sourceId` INTEGER NOT NULL, `id` TEXT, `field` TEXT, `value` TEXT, PRIMARY KEY(`sourceId`, `id`, `field`))");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `fixes`");
                db.execSQL("DROP TABLE IF EXISTS `SearchQueryLog`");
                db.execSQL("DROP TABLE IF EXISTS `refdumps`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "appinfo-1");
        final SupportSQLiteOpenHelper.Configuration sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(openCallback)
                .build();
        return configuration.sqliteOpenHelperFactory.create(sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0),
                "fixes", "SearchQueryLog", "refdumps");
    }

    @Override
    public void clearAllTables() {
        assertNotMainThread();
        final SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            beginTransaction();
            db.execSQL("DELETE FROM `fixes`");
            db.execSQL("DELETE FROM `SearchQueryLog`");
            db.execSQL("DELETE FROM `refdumps`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public FilmFixDao filmFixDao() {
        if (filmFixDao == null) {
            synchronized (this) {
                if (filmFixDao == null) filmFixDao = new FixDaoImpl(this);
            }
        }
        return filmFixDao;
    }

    @Override
    public SearchQueryDao searchQueryDao() {
        if (searchQueryDao == null) {
            synchronized (this) {
                if (searchQueryDao == null) searchQueryDao = new SearchQueryDaoImpl(this);
            }
        }
        return searchQueryDao;
    }

    @Override
    public IxlaVexDao ixlaVexDao() {
        if (ixlaVexDao == null) {
            synchronized (this) {
                if (ixlaVexDao == null) ixlaVexDao = new IxlaVexDaoImpl(this);
            }
        }
        return ixlaVexDao;
    }
}
