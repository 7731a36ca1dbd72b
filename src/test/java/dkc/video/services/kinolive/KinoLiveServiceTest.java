package dkc.video.services.kinolive;

import android.app.Application;

import com.peldavel.conf.AppConfig;

import dkc.video.services.entities.SeasonTranslation;
import dkc.video.services.entities.Video;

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
 * A film page of the configured site gives a video from its player's file; a page without one
 * gives none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KinoLiveServiceTest {
    private MockWebServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new MockWebServer();
        server.start();
        AppConfig.putString(app, "app_url_kinolive", server.url("/").toString());
        KinoLiveService.updateHost(app);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void filmPageGivesVideoFromPlayerFile() {
        // the site's pages are windows-1251; only the dle-content block is read
        server.enqueue(new MockResponse().setBody("<html><div id=\"dle-content\"><div class=\"tezt\"><div id=\"news-id-123\">"
                + "<img title=\"Film\"></div></div>"
                + "<param name=\"flashvars\" value=\"file=http://cdn.test/v.mp4\"></div></html>"));

        List<Video> videos = new KinoLiveService(app, false)
                .getVideo(server.url("/123-film.html").toString()).toList().blockingGet();

        assertEquals(1, videos.size());
        assertEquals(11, videos.get(0).getSourceId());
        assertEquals("123", videos.get(0).getId());
        assertEquals("http://cdn.test/v.mp4", videos.get(0).getStreams().get(0).getUrl());
    }

    @Test
    public void seriesPlaylistGivesSeasonTranslation() {
        server.enqueue(new MockResponse().setBody("<html><div id=\"dle-content\"><div class=\"tezt\"><div id=\"news-id-124\">"
                + "<img title=\"Show\"></div></div><param name=\"flashvars\" value=\"pl=" + server.url("/pl/124.txt") + "\"></div></html>"));
        server.enqueue(new MockResponse().setBody("{\"playlist\":[{\"comment\":\"1 серия\",\"file\":\"http://cdn.test/e1.mp4\"},"
                + "{\"comment\":\"2 серия\",\"file\":\"http://cdn.test/e2.mp4\"}]}"));

        List<SeasonTranslation> seasons = new KinoLiveService(app, false)
                .getSeasonTranslations(server.url("/124-show.html").toString(), 1).toList().blockingGet();

        assertEquals(1, seasons.size());
        assertEquals(2, seasons.get(0).getEpisodes().size());
        assertEquals("http://cdn.test/e2.mp4", seasons.get(0).getEpisodes().get(1).getStreams().get(0).getUrl());
    }

    @Test
    public void pageWithoutPlayerGivesNothing() {
        server.enqueue(new MockResponse().setBody("<html><h1>Фильм</h1></html>"));
        assertEquals(0, new KinoLiveService(app, false)
                .getVideo(server.url("/123-film.html").toString()).toList().blockingGet().size());
    }
}
