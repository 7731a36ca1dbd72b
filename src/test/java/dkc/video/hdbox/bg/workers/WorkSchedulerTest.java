package dkc.video.hdbox.bg.workers;

import android.app.Application;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.TestDriver;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.minovex.fs.database.FilmFixesImporter;
import com.peldavel.conf.AppConfig;

import app.schedule.WorkScheduler;

import dkc.video.services.entities.Film;

import io.reactivex.schedulers.Schedulers;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The background work the app schedules at start and after "cancel workers", and what each
 * periodic worker does when its turn comes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WorkSchedulerTest {

    private Application app;
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) Thread.sleep(25);
        assertTrue(done.call());
    }

    /** Films load on a worker thread; Room refuses the main one. */
    private Film fixed(Film film) {
        return FilmFixesImporter.applyFilmFixes(app, film).subscribeOn(Schedulers.io()).blockingGet();
    }

    private UUID run(String uniqueName) throws Exception {
        List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork(uniqueName).get();
        assertEquals(1, infos.size());
        UUID id = infos.get(0).getId();
        TestDriver driver = WorkManagerTestInitHelper.getTestDriver(app);
        driver.setAllConstraintsMet(id);
        return id;
    }

    @Test
    public void startAndRestartScheduleThePeriodicWorkers() throws Exception {
        WorkScheduler.startWorkers(app);
        WorkManager wm = WorkManager.getInstance(app);
        assertEquals(WorkInfo.State.ENQUEUED, wm.getWorkInfosForUniqueWork("AppInfoSyncWorker").get().get(0).getState());
        assertEquals(WorkInfo.State.ENQUEUED, wm.getWorkInfosForUniqueWork("UpdateProfilesAuthWorker").get().get(0).getState());
        assertTrue(wm.getWorkInfosForUniqueWork("SiteAvailabilityTestWorker_periodic").get().isEmpty());

        WorkScheduler.cancelWorkers(app);
        assertEquals(WorkInfo.State.ENQUEUED, wm.getWorkInfosForUniqueWork("SiteAvailabilityTestWorker_periodic").get().get(0).getState());
        List<WorkInfo> sync = wm.getWorkInfosForUniqueWork("AppInfoSyncWorker").get();
        assertEquals(WorkInfo.State.ENQUEUED, sync.get(sync.size() - 1).getState());
    }

    @Test
    public void appInfoSyncStoresFilmFixesThatLoadedFilmsGet() throws Exception {
        server.enqueue(new MockResponse().setBody(
                "{\"filmix\":[{\"id\":\"77\",\"fixes\":{\"name\":\"Fixed name\",\"year\":\"2001\"}}],\"hdrezka\":[]}"));
        AppConfig.putString(app, "PRIMARY_CONF_URL", server.url("/conf/").toString());
        WorkScheduler.startWorkers(app);
        run("AppInfoSyncWorker");
        assertEquals("/conf/film_fixes.json", server.takeRequest().getPath());

        final Film film = new Film();
        film.setSourceId(6);
        film.setId("77");
        film.setName("Old name");
        await(() -> "Fixed name".equals(fixed(film).getName()));
        assertEquals("2001", film.getYear());

        Film other = new Film();
        other.setSourceId(40);
        other.setId("77");
        other.setName("Kept");
        assertEquals("Kept", fixed(other).getName());
    }

    @Test
    public void emptyFixesKeepStoredOnes() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"filmix\":[{\"id\":\"5\",\"fixes\":{\"name\":\"A\"}}]}"));
        server.enqueue(new MockResponse().setBody("{\"filmix\":[]}"));
        AppConfig.putString(app, "PRIMARY_CONF_URL", server.url("/").toString());
        assertTrue(FilmFixesImporter.updateFilmFixes(app).blockingGet());
        assertEquals(false, FilmFixesImporter.updateFilmFixes(app).blockingGet());
        Film film = new Film();
        film.setSourceId(6);
        film.setId("5");
        assertEquals("A", fixed(film).getName());
    }
}
