package dkc.video.services.cdnmovies;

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
 * A player page's translation folders become a movie's videos, and its season folders become
 * season translations with episodes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CDNMoviesServiceTest {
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

    private static MockResponse page(String file) {
        return new MockResponse().setBody("<script>var player = new Playerjs({id:\"player\", file:" + file + "});</script>");
    }

    @Test
    public void translationFoldersBecomeVideos() {
        server.enqueue(page("[{\"title\":\"Dub\",\"file\":\"[480p]http://cdn.test/480/index.m3u8,[720p]http://cdn.test/720/index.m3u8\"},"
                + "{\"title\":\"Original\",\"file\":\"[720p]http://cdn.test/o.mp4\"}]"));

        List<Video> videos = new CDNMoviesService(RuntimeEnvironment.getApplication())
                .getVideo(server.url("/film/55").toString()).toList().blockingGet();

        assertEquals(2, videos.size());
        Video dub = videos.get(0);
        assertEquals(42, dub.getSourceId());
        assertEquals("55_Dub", dub.getId());
        assertEquals(2, dub.getStreams().size());
        assertEquals(720, dub.getStreams().get(0).getQuality());
    }

    @Test
    public void seasonFoldersBecomeTranslations() {
        server.enqueue(page("[{\"title\":\"Dub\",\"folder\":[{\"title\":\"Сезон 1\",\"folder\":["
                + "{\"title\":\"Серия 1\",\"file\":\"[720p]http://cdn.test/e1.mp4\"},{\"title\":\"Серия 2\",\"file\":\"[720p]http://cdn.test/e2.mp4\"}]},"
                + "{\"title\":\"Сезон 2\",\"folder\":[{\"title\":\"Серия 1\",\"file\":\"[720p]http://cdn.test/s2.mp4\"}]}]}]"));

        List<SeasonTranslation> seasons = new CDNMoviesService(RuntimeEnvironment.getApplication())
                .getSeason(server.url("/serial/9").toString(), 1).toList().blockingGet();

        assertEquals(1, seasons.size());
        assertEquals("42_9_Dub", seasons.get(0).getId());
        assertEquals(2, seasons.get(0).getEpisodes().size());
        assertEquals("http://cdn.test/e2.mp4", seasons.get(0).getEpisodes().get(1).getStreams().get(0).getUrl());
    }

    @Test
    public void failingPageGivesNoVideos() {
        server.enqueue(new MockResponse().setResponseCode(500));
        assertEquals(0, new CDNMoviesService(RuntimeEnvironment.getApplication())
                .getVideo(server.url("/film/55").toString()).toList().blockingGet().size());
    }
}
