package dkc.video.updates;

import android.app.Application;
import android.content.Intent;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.minovex.fs.FSApp;
import com.minovex.fs.util.AppDiagnostics;
import com.peldavel.conf.AppConfig;

import dkc.video.updates.ui.InfoDialog;
import dkc.video.updates.ui.InstallUpdateDialog;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The update check: the daily worker FSApp schedules and the check the main screen runs when a
 * day has passed; a newer versionCode in the update info opens the install dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UpdateCheckTest {

    private Application app;
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        server = new MockWebServer();
        server.start();
        AppConfig.putString(app, "app_url_uinf", server.url("/vinf.json").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private Intent awaitStarted() throws Exception {
        ShadowApplication shadow = shadowOf(app);
        Intent started = null;
        for (int i = 0; i < 200 && started == null; i++) {
            started = shadow.getNextStartedActivity();
            if (started == null) Thread.sleep(25);
        }
        assertNotNull(started);
        return started;
    }

    @Test
    public void dailyWorkerShowsNewerVersion() throws Exception {
        server.enqueue(new MockResponse().setBody(
                "{\"versionCode\":500,\"title\":\"v5\",\"text\":\"News\",\"url\":\"http://127.0.0.1/app.apk\"}"));
        FSApp.scheduleUpdates(app, true);
        WorkInfo info = WorkManager.getInstance(app).getWorkInfosForUniqueWork("updates_check").get().get(0);
        WorkManagerTestInitHelper.getTestDriver(app).setPeriodDelayMet(info.getId());

        Intent dialog = awaitStarted();
        assertEquals(InstallUpdateDialog.class.getName(), dialog.getComponent().getClassName());
        assertEquals("v5", dialog.getStringExtra("title"));
        assertEquals("News", dialog.getStringExtra("text"));
        assertEquals("http://127.0.0.1/app.apk", dialog.getStringExtra("url"));
        assertEquals("/vinf.json", server.takeRequest().getPath());
    }

    @Test
    public void dueCheckReportsNoUpdateAndWaitsADay() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"versionCode\":0,\"action\":\"http://127.0.0.1/news\"}"));
        AppDiagnostics.checkUpdatesIfDue(app);
        Intent dialog = awaitStarted();
        assertEquals(InfoDialog.class.getName(), dialog.getComponent().getClassName());
        assertEquals("http://127.0.0.1/news", dialog.getStringExtra("action"));
        assertTrue(AppConfig.getLong(app, "UPDATE_CHECKED_KEY", 0L) > 0);

        AppDiagnostics.checkUpdatesIfDue(app);
        assertEquals(1, server.getRequestCount());
    }
}
