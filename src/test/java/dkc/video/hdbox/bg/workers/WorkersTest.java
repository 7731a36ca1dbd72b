package dkc.video.hdbox.bg.workers;

import android.app.Application;

import androidx.preference.PreferenceManager;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.minovex.fs.AppReset;
import com.minovex.fs.database.FavoritesDao;
import com.minovex.fs.database.WatchHistoryDb;
import com.peldavel.conf.AdConfig;
import com.peldavel.conf.AppConfig;

import dkc.video.services.entities.Film;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The one-off workers: the site availability test, clearing saved data, the profile refresh and
 * the player ping chain.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WorkersTest {

    private Application app;
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppReset.freshDb();
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private WorkInfo runUnique(String name) throws Exception {
        WorkInfo info = WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get().get(0);
        WorkManagerTestInitHelper.getTestDriver(app).setAllConstraintsMet(info.getId());
        return info;
    }

    private WorkInfo.State state(WorkInfo info) throws Exception {
        return WorkManager.getInstance(app).getWorkInfoById(info.getId()).get().getState();
    }

    @Test
    public void siteTestStoresTheMirrorsThatAnswer() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/healthz.html"))
                    return new MockResponse().setBody("{\"status\":\"ok\"}");
                if (request.getPath().startsWith("/support.html"))
                    return new MockResponse().setBody("<html>самый лучший онлайн кинотеатр</html>");
                return new MockResponse().setResponseCode(404);
            }
        });
        String host = server.url("/").toString();
        AppConfig.putString(app, "app_url_filmix_hosts", "http://127.0.0.2:1/," + host);
        AppConfig.putString(app, "app_url_hdrezka_hosts", host);
        SiteAvailabilityTestWorker.start(app);
        WorkInfo info = runUnique("SiteAvailabilityTestWorker");
        WorkSchedulerTest.await(() -> state(info) == WorkInfo.State.SUCCEEDED);

        assertEquals(host, AppConfig.getString(app, "FILMIX_WS", ""));
        // The HDrezka probe keeps scheme and host of the mirror that answered.
        assertEquals("http://" + server.getHostName() + "/", AppConfig.getString(app, "HDREZKA_WS", ""));
        // Filmix answered on another host than its first one, so its default counts as blocked.
        assertTrue(AdConfig.isFlagSet(app, "bl_fx"));
        assertFalse(AdConfig.isFlagSet(app, "bl_rz"));
    }

    @Test
    public void clearingHistoryAndFavoritesEmptiesThem() throws Exception {
        Film film = new Film();
        film.setId("1");
        film.setName("Heat");
        film.setYear("1995");
        film.setPoster("http://127.0.0.1/heat.jpg");
        film.setUrl("http://127.0.0.1/films/1-heat.html");
        WatchHistoryDb history = new WatchHistoryDb(app);
        history.updateEpisodeWatch(film, 1, 1, true);
        history.markShowStarted(film);
        FavoritesDao favorites = new FavoritesDao(app);
        favorites.addFavorite(film, "favorites", "films");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("x", "y").commit();

        ClearCacheWorker.clearHistory(app);
        assertFalse(history.hasEpisodes(1, film));
        assertTrue(favorites.getFavStatus(film).isInFavorites());
        ClearCacheWorker.clearFavorites(app);
        assertFalse(favorites.getFavStatus(film).isInFavorites());
        ClearCacheWorker.resetSettings(app);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("x"));
    }

    @Test
    public void profileRefreshWithoutProfileSucceedsOffline() throws Exception {
        UpdateProfilesAuthWorker.schedule(app);
        WorkInfo info = runUnique("UpdateProfilesAuthWorker");
        WorkSchedulerTest.await(() -> state(info) == WorkInfo.State.ENQUEUED
                && WorkManager.getInstance(app).getWorkInfoById(info.getId()).get().getRunAttemptCount() == 0);
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void pingChainWaitsTheConfiguredTimeAndEndsAfterFourHours() throws Exception {
        WorkManager wm = WorkManager.getInstance(app);
        AppConfig.putInt(app, "zmbpngt", 10);
        PlayerPing.scheduleNextPing(app, 21, System.currentTimeMillis());
        List<WorkInfo> pings = wm.getWorkInfosByTag("ping").get();
        assertEquals(1, pings.size());
        assertEquals(TimeUnit.SECONDS.toMillis(120), pings.get(0).getInitialDelayMillis());

        PlayerPing.scheduleNextPing(app, 21, System.currentTimeMillis() - TimeUnit.HOURS.toMillis(5));
        assertEquals(1, wm.getWorkInfosByTag("ping").get().size());

        PlayerPing.cancelPings(app);
        assertEquals(WorkInfo.State.CANCELLED, wm.getWorkInfosByTag("ping").get().get(0).getState());
    }
}
