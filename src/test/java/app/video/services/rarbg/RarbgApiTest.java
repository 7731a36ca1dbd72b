package app.video.services.rarbg;

import android.app.Application;

import app.video.network.LocalHttps;

import dkc.video.services.entities.TorrentVideo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.observers.TestObserver;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The tracker API asks for a token first and sends it with each search.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RarbgApiTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        RarbgApi.clearToken();
        server = LocalHttps.startPlain("torrentapi.org");
    }

    @After
    public void tearDown() throws Exception {
        LocalHttps.stop(server);
    }

    @Test
    public void searchSendsTheTokenAndListsTheTorrents() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"token\":\"tk\"}"));
        server.enqueue(new MockResponse().setBody("{\"torrent_results\":[{\"title\":\"Film.2020.1080p\",\"category\":\"Movies\","
                + "\"download\":\"magnet:?xt=urn:btih:ABCDEF\",\"seeders\":12,\"leechers\":3,\"size\":1500000000,"
                + "\"info_page\":\"https://torrentapi.org/t/1\"}]}"));

        List<TorrentVideo> found = new RarbgApi().search("Film 2020", "seeders").toList().blockingGet();

        assertEquals(1, found.size());
        assertEquals("Film.2020.1080p", found.get(0).getTitle());
        assertEquals(37, found.get(0).getSourceId());
        assertEquals(12, found.get(0).getSeeders());
        RecordedRequest token = server.takeRequest();
        assertTrue(token.getPath().contains("get_token=get_token"));
        RecordedRequest search = server.takeRequest();
        assertTrue(search.getPath().contains("token=tk"));
        assertTrue(search.getPath().contains("sort=seeders"));
    }

    @Test
    public void aFailedSearchEndsWithItsErrorInsteadOfWaitingForever() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"token\":\"tk\"}"));
        server.enqueue(new MockResponse().setResponseCode(500));

        TestObserver<List<TorrentVideo>> search = new RarbgApi().search("Film 2020", "seeders").toList().test();

        assertTrue(search.awaitTerminalEvent(10, TimeUnit.SECONDS));
        search.assertError(retrofit2.HttpException.class);
    }
}
