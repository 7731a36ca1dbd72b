package dkc.video.network.config;

import android.app.Application;

import com.peldavel.conf.AppConfig;

import dkc.video.network.config.model.FilmsFixes;
import dkc.video.network.config.model.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;

/**
 * Remote configuration comes from the primary host that PRIMARY_CONF_URL names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigRepositoryTest {
    private final MockWebServer server = new MockWebServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        server.start();
        app = RuntimeEnvironment.getApplication();
        AppConfig.putString(app, "PRIMARY_CONF_URL", server.url("/conf/").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void settingsAndFixesComeFromThePrimaryHost() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"def_cat\":\"2\",\"zmbpngt\":5}"));
        server.enqueue(new MockResponse().setBody("{\"filmix\":[{\"id\":\"7\",\"fixes\":{\"name\":\"A\"}}]}"));

        Settings settings = new ConfigRepository(app).fetchSettings().blockingFirst();
        FilmsFixes fixes = new ConfigRepository(app).fetchFilmFixes().blockingFirst();

        assertEquals("2", settings.def_cat);
        assertEquals(5, settings.zmbpngt);
        assertEquals("/conf/fsvideobox_settings.json", server.takeRequest().getPath());
        assertEquals("A", fixes.filmix[0].fixes.get("name"));
    }
}
