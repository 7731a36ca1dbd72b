package dkc.video.services.alloha;

import android.content.Context;

import app.video.network.LocalHttps;

import com.peldavel.conf.AppConfig;

import dkc.video.services.entities.SeasonTranslation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;

/**
 * The alloha api (its fixed https host sent to a local server), asked with the configured token,
 * groups a season's episodes by translation, each playing its embed page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AllohaServiceTest {
    private MockWebServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = LocalHttps.start("api.alloha.tv");
        context = RuntimeEnvironment.getApplication();
        AppConfig.putString(context, "srv_tk_aht", "tk1");
        AllohaService.init(context);
    }

    @After
    public void tearDown() throws Exception {
        LocalHttps.stop(server);
        AllohaService.apiToken = "";
    }

    @Test
    public void seasonEpisodesAreGroupedByTranslation() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"data\":{\"name\":\"Show\",\"iframe\":\"https://alloha.test/s/1\","
                + "\"seasons\":{\"1\":{\"episodes\":{\"1\":{\"episode\":\"1\",\"translation\":{"
                + "\"7\":{\"translation\":\"Субтитры\",\"iframe\":\"https://alloha.test/e/1\",\"quality\":\"WEB-DL\"}}},"
                + "\"2\":{\"episode\":\"2\",\"translation\":{"
                + "\"7\":{\"translation\":\"Субтитры\",\"iframe\":\"https://alloha.test/e/2\"}}}}}}}}"));

        List<SeasonTranslation> seasons = new AllohaService(context).getSeasonTranslations("301", null, null, 1).toList().blockingGet();

        assertEquals("/?&kp=301&token=tk1", server.takeRequest().getPath());
        assertEquals(1, seasons.size());
        SeasonTranslation translation = seasons.get(0);
        assertEquals("Show_7", translation.getId());
        assertEquals("Оригинал", translation.getTitle());
        assertEquals(2, translation.getEpisodes().size());
        assertEquals("https://alloha.test/e/2?hidden=season%2Cepisode%2Ctranslation&season=1&episode=2",
                translation.getEpisodes().get(1).getStreams().get(0).getUrl());
    }
}
