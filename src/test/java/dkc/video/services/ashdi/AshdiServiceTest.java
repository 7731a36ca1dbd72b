package dkc.video.services.ashdi;

import app.settings.AppSettings;

import dkc.video.services.entities.SeasonTranslation;
import dkc.video.services.entities.Video;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The info server's search by Kinopoisk id names the player page; its lone HLS playlist becomes the
 * movie's streams, and a serial page's season folders become season translations.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AshdiServiceTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.equals("/ashdi/search?kinopoisk=301"))
                    return new MockResponse().setBody("{\"url\":\"" + server.url("/vod/77") + "\",\"transl\":\"Дубляж\"}");
                if (path.equals("/ashdi/search?kinopoisk=302"))
                    return new MockResponse().setBody("{\"url\":\"" + server.url("/vod/78") + "\",\"transl\":\"Дубляж\"}");
                if (path.startsWith("/vod/78"))
                    return new MockResponse().setBody("<script>new Playerjs({id:\"p\", file:\"" + server.url("/media/m.m3u8") + "\"});</script>");
                if (path.startsWith("/media/"))
                    return new MockResponse().setBody("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\nseg0.ts\n#EXT-X-ENDLIST\n");
                if (path.startsWith("/vod/77"))
                    return new MockResponse().setBody("<script>new Playerjs({id:\"p\", file:\"" + server.url("/hls/m.m3u8") + "\"});</script>");
                if (path.startsWith("/hls/"))
                    return new MockResponse().setBody("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360\n360/i.m3u8\n"
                            + "#EXT-X-STREAM-INF:BANDWIDTH=2500000,RESOLUTION=1280x720\n720/i.m3u8\n");
                if (path.startsWith("/serial/5"))
                    return new MockResponse().setBody("<script>new Playerjs({id:\"p\", file:[{\"title\":\"Дубляж\",\"folder\":["
                            + "{\"title\":\"Сезон 2\",\"folder\":[{\"title\":\"Серія 1\",\"file\":\"[720p]http://cdn.test/e1.mp4\"}]}]}]});</script>");
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // the info server address is a setting the app reads at start
        AppSettings.infoUrl = server.url("/").toString();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void kinopoiskSearchGivesMovieStreams() {
        AshdiService service = new AshdiService();
        List<Video> videos = service.getMovie(null, "301")
                .flatMap(service::getVideos).toList().blockingGet();

        assertEquals(1, videos.size());
        Video video = videos.get(0);
        assertEquals("63_77", video.getId());
        assertEquals("Дубляж", video.getTitle());
        assertTrue(video.getStreams().size() >= 2);
        assertEquals(server.url("/vod/77").toString(), video.getStreams().get(0).getHeaders().get("Referer"));
    }

    /** A lone HLS stream whose playlist has no variants is played as it is. */
    @Test
    public void playlistWithoutVariantsKeepsItsStream() {
        AshdiService service = new AshdiService();
        List<Video> videos = service.getMovie(null, "302")
                .flatMap(service::getVideos).toList().blockingGet();

        assertEquals(server.url("/media/m.m3u8").toString(), videos.get(0).getStreams().get(0).getUrl());
    }

    @Test
    public void serialPageGivesSeasonTranslations() {
        List<SeasonTranslation> seasons = new AshdiService()
                .getSeasons(server.url("/serial/5").toString(), 2).toList().blockingGet();

        assertEquals(1, seasons.size());
        assertEquals("63_5_Дубляж", seasons.get(0).getId());
        assertEquals(1, seasons.get(0).getEpisodes().size());
    }

    @Test
    public void unknownFilmGivesNothing() {
        assertEquals(0, new AshdiService().getMovie(null, "999").toList().blockingGet().size());
    }
}
