package dkc.video.hdbox.bg.workers;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.minovex.fs.AppReset;
import com.minovex.fs.AppBase;
import com.minovex.fs.database.DbHelper;
import com.minovex.fs.database.FavoritesDao;
import com.minovex.fs.database.FilmRepository;
import com.minovex.fs.database.WatchHistoryDb;
import com.peldavel.conf.AppConfig;

import dkc.video.services.entities.Film;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Backup and restore of fs.db and the settings, as the saved-data settings screen starts them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BackupWorkersTest {

    private Application app;
    private File dir;
    private final Film film = film();

    private static Film film() {
        Film f = new Film();
        f.setId("1");
        f.setName("Heat");
        f.setYear("1995");
        f.setPoster("http://127.0.0.1/heat.jpg");
        f.setUrl("http://127.0.0.1/films/1-heat.html");
        return f;
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppReset.freshDb();
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        dir = new File(Environment.getExternalStorageDirectory(), AppBase.getAppFolderName());
    }

    private WorkInfo.State state(String name) throws Exception {
        return WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get().get(0).getState();
    }

    @Test
    public void backupIsWrittenAndDatabaseRestoredFromIt() throws Exception {
        WatchHistoryDb db = new WatchHistoryDb(app);
        db.savePosition(film, "a.mp4", 300);
        AppConfig.putString(app, "fsfavs_sort_order", "3");

        CreateBackupWorker.start(app, true);
        assertEquals(WorkInfo.State.SUCCEEDED, state("CreateBackupWorker"));
        File dbFile = new File(dir, "db_backup.fsdb");
        assertTrue(dbFile.length() > 0);
        assertTrue(new File(dir, "backup.fsbkp").length() > 0);

        db.clearAll();
        assertEquals(-1, db.getPosition(film, "a.mp4"));
        assertTrue(DbHelper.getInstance(app).restoreDb(app, dbFile.getPath()));
        assertEquals(300, db.getPosition(film, "a.mp4"));
    }

    @Test
    public void restoreRefusesFileThatIsNoDatabase() throws Exception {
        WatchHistoryDb db = new WatchHistoryDb(app);
        db.savePosition(film, "a.mp4", 300);
        File junk = new File(app.getCacheDir(), "junk.fsdb");
        FileOutputStream out = new FileOutputStream(junk);
        out.write("not a database".getBytes());
        out.close();
        assertFalse(DbHelper.getInstance(app).restoreDb(app, junk.getPath()));
        assertEquals(300, db.getPosition(film, "a.mp4"));
    }

    @Test
    public void olderBackupIsUpgradedOnRestore() throws Exception {
        File old = new File(app.getCacheDir(), "old.fsdb");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(old, null);
        db.execSQL("CREATE TABLE items (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, name TEXT, extname TEXT, "
                + "years TEXT, poster TEXT, trailer TEXT, status TEXT, SOURCE_ID_COL INTEGER, is_serial INTEGER, "
                + "is_anime INTEGER, show_started INTEGER, ep_unseen INTEGER)");
        db.execSQL("INSERT INTO items (url, name, years, poster, show_started) VALUES ('" + film.getUrl() + "', 'Heat', '1995', 'p', 5)");
        db.setVersion(20);
        db.close();

        assertTrue(DbHelper.getInstance(app).restoreDb(app, old.getPath()));
        assertTrue(new FavoritesDao(app).addFavorite(film, "favorites", "films") > 0);
        assertEquals(1, new FilmRepository(app).findId(film));
    }

    @Test
    public void restoreWithoutBackupFails() throws Exception {
        RestoreBackupWorker.start(app);
        assertEquals(WorkInfo.State.FAILED, state("RestoreBackupWorker"));
    }

    @Test
    public void restoreWorkerNeedsSettingsBesideDatabase() throws Exception {
        WatchHistoryDb db = new WatchHistoryDb(app);
        db.savePosition(film, "a.mp4", 300);
        CreateBackupWorker.start(app, false);
        new File(dir, "backup.fsbkp").delete();
        db.clearAll();

        RestoreBackupWorker.start(app);
        // The database file alone is copied back, but a folder without the settings file counts
        // as a failed restore.
        assertEquals(WorkInfo.State.FAILED, state("RestoreBackupWorker"));
        assertEquals(300, db.getPosition(film, "a.mp4"));
    }
}
