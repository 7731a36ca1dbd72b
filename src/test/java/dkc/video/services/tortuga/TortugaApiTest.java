package dkc.video.services.tortuga;

import dkc.video.services.entities.SeasonTranslation;
import dkc.video.services.entities.Video;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;

/**
 * A PlayerJS player config (new Playerjs({...})) becomes season translations with episodes and
 * their streams, and a vod page becomes a video.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TortugaApiTest {
    private static final String SERIAL_PAGE = "<html><script>var player = new Playerjs({id:\"player\", file:["
            + "{\"title\":\"Dub\",\"folder\":[{\"title\":\"Сезон 1\",\"folder\":["
            + "{\"title\":\"Серия 1\",\"file\":\"[720p]http://cdn.test/s1e1_720.mp4,[1080p]http://cdn.test/s1e1_1080.mp4\",\"subtitle\":\"[UA]http://cdn.test/s1e1.vtt\"},"
            + "{\"title\":\"Серия 2\",\"file\":\"[720p]http://cdn.test/s1e2_720.mp4\"}]},"
            + "{\"title\":\"Сезон 2\",\"folder\":[{\"title\":\"Серия 1\",\"file\":\"[720p]http://cdn.test/s2e1_720.mp4\"}]}]},"
            + "{\"title\":\"Original\",\"folder\":[{\"title\":\"Сезон 2\",\"folder\":[{\"title\":\"Серия 1\",\"file\":\"[480p]http://cdn.test/o2e1.mp4\"}]}]}"
            + "],});</script></html>";

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void playerFoldersBecomeSeasonTranslations() {
        server.enqueue(new MockResponse().setBody(SERIAL_PAGE));

        List<SeasonTranslation> translations = new TortugaApi()
                .getSeasonTranslations(server.url("/serial/123").toString(), 1)
                .toList().blockingGet();

        assertEquals(1, translations.size());
        SeasonTranslation t = translations.get(0);
        assertEquals("Dub", t.getTitle());
        assertEquals("62_123_Dub", t.getId());
        assertEquals(2, t.getTotalEpisodes());
        Video first = t.getEpisodes().get(0);
        assertEquals(2, first.getStreams().size());
        assertEquals(1080, first.getStreams().get(0).getQuality());
        assertEquals("http://cdn.test/s1e1_1080.mp4", first.getStreams().get(0).getUrl());
        assertEquals("http://cdn.test/s1e1.vtt", first.getSubStreams()[0]);
    }

    @Test
    public void otherSeasonGivesOneTranslationPerFolder() {
        server.enqueue(new MockResponse().setBody(SERIAL_PAGE));

        List<SeasonTranslation> translations = new TortugaApi()
                .getSeasonTranslations(server.url("/serial/123").toString(), 2)
                .toList().blockingGet();

        assertEquals(2, translations.size());
    }

    @Test
    public void urlWithoutIdMakesNoRequest() {
        assertEquals(0, new TortugaApi().getSeasonTranslations(server.url("/page").toString(), 1)
                .toList().blockingGet().size());
        assertEquals(0, server.getRequestCount());
    }
}
