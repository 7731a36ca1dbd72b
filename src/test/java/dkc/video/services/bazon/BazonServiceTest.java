package dkc.video.services.bazon;

import android.app.Application;

import com.peldavel.conf.AppConfig;

import app.settings.AppSettings;

import dkc.video.services.entities.EmbedVideoStream;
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

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The info server's bazon search by Kinopoisk id names player pages on the configured host; a
 * page's file gives a movie's streams, and a season's episodes fall back to the player itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BazonServiceTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.startsWith("/bazon/search?kp=301"))
                    return new MockResponse().setBody("{\"results\":[{\"link\":\"" + server.url("/embed/301") + "\","
                            + "\"translation\":\"Дубляж\",\"quality\":\"HD\",\"max_qual\":\"1080\","
                            + "\"episodes\":{\"1\":{\"1\":[],\"2\":[]}}}]}");
                if (path.equals("/embed/301"))
                    return new MockResponse().setBody("<script>var player = new Playerjs({file:\"[720p]http://cdn.test/v720.mp4,[1080p]http://cdn.test/v1080.mp4\", token: \"t1\"});</script>");
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        AppSettings.infoUrl = server.url("/").toString();
        AppConfig.putString(app, "app_url_bazon", server.url("/").toString());
        // a player key without the key part leaves the page's file as it is
        AppConfig.putString(app, "BZ_POPE", "plain");
        BazonService.init(app);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void playerFileGivesMovieStreams() {
        List<Video> videos = new BazonService().getVideo("301").toList().blockingGet();

        assertEquals(1, videos.size());
        Video video = videos.get(0);
        assertEquals("301Дубляж", video.getId());
        assertEquals(2, video.getStreams().size());
        assertEquals(server.url("/embed/301").toString(), video.getStreams().get(0).getHeaders().get("Referer"));
    }

    @Test
    public void seasonEpisodesFallBackToThePlayer() {
        List<SeasonTranslation> seasons = new BazonService().getSeasonTranslation("301", 1).toList().blockingGet();

        assertEquals(1, seasons.size());
        assertEquals(2, seasons.get(0).getEpisodes().size());
        assertTrue(seasons.get(0).getEpisodes().get(1).getStreams().get(0) instanceof EmbedVideoStream);
        assertEquals(0, new BazonService().getSeasonTranslation("301", 3).toList().blockingGet().size());
    }
}
