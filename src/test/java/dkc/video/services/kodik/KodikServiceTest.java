package dkc.video.services.kodik;

import app.settings.AppSettings;

import dkc.video.services.entities.EmbedVideoStream;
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
 * The info server's kodik search (by Kinopoisk id, else IMDb id) gives a movie's videos and a
 * series' season translations with their episode players.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KodikServiceTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.contains("/kodik/search") && (path.contains("kinopoisk_id=301") || path.contains("imdb_id=tt01")))
                    return new MockResponse().setBody("{\"results\":[{\"link\":\"" + server.url("/serial/9/h") + "\","
                            + "\"kinopoisk_id\":\"301\",\"title\":\"Шоу\",\"quality\":\"WEB-DL 720p\","
                            + "\"translation\":{\"id\":45,\"title\":\"Кубик\"},\"seasons\":{\"1\":{\"episodes\":{"
                            + "\"1\":\"" + server.url("/seria/1/a") + "\",\"2\":\"" + server.url("/seria/2/b") + "\"}}}}]}");
                if (path.contains("/kodik/search"))
                    return new MockResponse().setBody("{\"results\":[]}");
                return new MockResponse().setBody("<html></html>");
            }
        });
        server.start();
        AppSettings.infoUrl = server.url("/").toString();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void seasonTranslationListsEpisodes() {
        List<SeasonTranslation> seasons = new KodikService().getSeasonTranslation("301", null, 1)
                .toList().blockingGet();

        assertEquals(1, seasons.size());
        SeasonTranslation t = seasons.get(0);
        assertEquals("301_45", t.getId());
        assertEquals("Кубик", t.getTitle());
        assertEquals(2, t.getEpisodes().size());
        assertEquals(0, new KodikService().getSeasonTranslation("301", null, 2).toList().blockingGet().size());
    }

    @Test
    public void imdbSearchGivesMovieWithPlayerStream() {
        List<Video> videos = new KodikService().getVideo("", "tt01").toList().blockingGet();

        assertEquals(1, videos.size());
        assertEquals("19_301_45", videos.get(0).getId());
        assertEquals("Кубик / WEB-DL 720p", videos.get(0).getSubtitle());
        // a player page without parameters is kept as an embed stream
        assertTrue(videos.get(0).getStreams().get(0) instanceof EmbedVideoStream);
    }
}
