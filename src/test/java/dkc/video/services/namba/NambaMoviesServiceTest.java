package dkc.video.services.namba;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import dkc.video.services.entities.Episode;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.SeasonTranslation;
import dkc.video.services.entities.Video;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;

/**
 * A movie page's player gives its HLS variants as a video; a show page's season folder gives a
 * season translation with its episodes' playlists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NambaMoviesServiceTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                switch (request.getPath()) {
                    case "/movies/123":
                        return new MockResponse().setBody("<script>new Playerjs({id:\"p\", file:[{\"title\":\"Dub\",\"file\":\"/hls/123.m3u8\"},"
                                + "{\"title\":\"Empty\"}]});</script>");
                    case "/hls/123.m3u8":
                        return new MockResponse().setBody("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=854x480\n480.m3u8\n"
                                + "#EXT-X-STREAM-INF:BANDWIDTH=2000000,RESOLUTION=1280x720\n720.m3u8\n");
                    case "/series/55":
                        return new MockResponse().setBody("<script>new Playerjs({id:\"p\", file:["
                                + "{\"title\":\"Сезон 1\",\"folder\":[{\"title\":\"Серия 1\",\"file\":\"/hls/s1e1.m3u8\"}]},"
                                + "{\"title\":\"Сезон 2\",\"folder\":[{\"title\":\"Серия 1\",\"file\":\"/hls/s2e1.m3u8\"},"
                                + "{\"title\":\"Серия 2\",\"file\":\"/hls/s2e2.m3u8\"},{\"title\":\"Бонус\",\"file\":\"/hls/bonus.m3u8\"}]}]});</script>");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void moviePlayerGivesVideoWithHlsVariants() {
        List<Video> videos = new NambaMoviesService(RuntimeEnvironment.getApplication())
                .getVideo(server.url("/movies/123").toString()).toList().blockingGet();

        assertEquals(1, videos.size());
        Video v = videos.get(0);
        assertEquals("43_123", v.getId());
        assertEquals("Dub", v.getTitle());
        // the master playlist as the auto stream, then its two variants
        assertEquals(3, v.getStreams().size());
        assertEquals(server.url("/hls/123.m3u8").toString(), v.getStreams().get(0).getUrl());
        assertEquals(server.url("/hls/480.m3u8").toString(), v.getStreams().get(2).getUrl());
    }

    @Test
    public void seasonFolderGivesTranslationWithEpisodes() {
        Film film = new Film();
        film.setName("Show");

        List<SeasonTranslation> translations = new NambaMoviesService(RuntimeEnvironment.getApplication())
                .getSeasonTranslation(film, server.url("/series/55").toString(), 2).toList().blockingGet();

        assertEquals(1, translations.size());
        SeasonTranslation t = translations.get(0);
        assertEquals("43_55", t.getId());
        assertEquals(3, t.getTotalEpisodes());
        Episode second = (Episode) t.getEpisodes().get(1);
        assertEquals(2, second.getEpisode());
        assertEquals(server.url("/hls/s2e2.m3u8").toString(), second.getStreams().get(0).getUrl());
        assertEquals("Бонус", t.getEpisodes().get(2).getTitle());
    }

    @Test
    public void pageWithoutIdMakesNoRequest() {
        assertEquals(0, new NambaMoviesService(RuntimeEnvironment.getApplication())
                .getVideo(server.url("/movies/new").toString()).toList().blockingGet().size());
        assertEquals(0, server.getRequestCount());
    }
}
