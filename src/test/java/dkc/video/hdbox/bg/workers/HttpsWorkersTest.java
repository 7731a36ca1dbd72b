package dkc.video.hdbox.bg.workers;

import android.app.Application;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import app.video.network.LocalHttps;

import com.minovex.fs.AppReset;
import com.peldavel.conf.AppConfig;

import dkc.video.hdbox.data.local.AppInfoDatabase;

import io.reactivex.schedulers.Schedulers;

import ixlavex.IxlaVex;
import ixlavex.IxlaVexDao;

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

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The workers whose servers are https hosts (served locally): the player ping and the refs upload.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpsWorkersTest {

    private Application app;
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppReset.freshHistory();
        // Work runs off the test thread, as Room refuses queries on the main one.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, new Configuration.Builder().build());
    }

    @After
    public void tearDown() throws Exception {
        LocalHttps.stop(server);
    }

    private WorkInfo.State state(WorkInfo info) throws Exception {
        return WorkManager.getInstance(app).getWorkInfoById(info.getId()).get().getState();
    }

    @Test
    public void pingReachesThePingHostAndSchedulesTheNext() throws Exception {
        server = LocalHttps.start("zping.test");
        server.enqueue(new MockResponse());
        AppConfig.putString(app, "app_url_pnzm", "https://zping.test/");
        PlayerPing.scheduleNextPing(app, 21, 0);
        WorkInfo first = WorkManager.getInstance(app).getWorkInfosByTag("ping").get().get(0);
        WorkManagerTestInitHelper.getTestDriver(app).setInitialDelayMet(first.getId());
        WorkSchedulerTest.await(() -> state(first) == WorkInfo.State.SUCCEEDED);

        RecordedRequest ping = server.takeRequest();
        assertEquals("HEAD", ping.getMethod());
        assertEquals("/ping", ping.getPath());
        List<WorkInfo> pings = WorkManager.getInstance(app).getWorkInfosByTag("ping").get();
        assertEquals(2, pings.size());
    }

    @Test
    public void storedRefsAreSentThenCleared() throws Exception {
        // Without the native rest address the client uses its fixed host.
        server = LocalHttps.start("info.kinopoisk.ru");
        server.enqueue(new MockResponse().setBody("{}"));
        final IxlaVexDao dao = AppInfoDatabase.getInstance(app).ixlaVexDao();
        dao.insertAll(Arrays.asList(IxlaVex.create(15, "301", "imdb", "tt0113277"),
                IxlaVex.create(15, "301", "filmix_id", "77"))).subscribeOn(Schedulers.io()).blockingAwait();
        StoreRefsWorker.schedule(app);
        WorkInfo info = WorkManager.getInstance(app).getWorkInfosForUniqueWork("StoreRefsWorker").get().get(0);
        WorkManagerTestInitHelper.getTestDriver(app).setAllConstraintsMet(info.getId());
        WorkManagerTestInitHelper.getTestDriver(app).setInitialDelayMet(info.getId());
        WorkSchedulerTest.await(() -> state(info) == WorkInfo.State.SUCCEEDED);

        RecordedRequest put = server.takeRequest();
        assertEquals("PUT /upd/refs/update HTTP/1.1", put.getRequestLine());
        assertEquals("[{\"field\":\"imdb\",\"value\":\"tt0113277\",\"source\":15,\"id\":\"301\"},"
                + "{\"field\":\"filmix_id\",\"value\":\"77\",\"source\":15,\"id\":\"301\"}]", put.getBody().readUtf8());
        assertEquals(0, dao.getAll().subscribeOn(Schedulers.io()).blockingGet().size());
    }
}
