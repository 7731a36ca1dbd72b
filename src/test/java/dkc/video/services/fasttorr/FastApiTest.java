package dkc.video.services.fasttorr;

import android.content.Context;

import app.video.network.LocalHttps;

import com.peldavel.conf.AppConfig;

import dkc.video.services.entities.TorrentVideo;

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

/**
 * A query's autocomplete hits on the "app_url_fasttorrent" host lead to each film's torrents page,
 * whose rows become torrents with links on that host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FastApiTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalHttps.startPlain("fast.test");
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.equals("/search/autocomplete/Film"))
                    return new MockResponse().setBody("[\"Film\",{\"a\":{\"href\":\"/film/film-1.html\",\"slug\":\"film-1\","
                            + "\"label\":\"<b>Фильм</b><br/><i>Film</i><br/> (2020) <br/>\"}}]");
                if (path.equals("/film/film-1.html"))
                    return new MockResponse().setBody("<html></html>");
                if (path.equals("/film/film-1/torrents.html"))
                    return new MockResponse().setBody("<table><tr class=\"torrent-row\"><td class=\"upload1\">"
                            + "<div class=\"c3\">1.4 GB</div><div class=\"c6\"><font color=\"green\">7</font><font color=\"red\">2</font></div>"
                            + "<div class=\"c7\"><a class=\"download-event\" href=\"/download/9.torrent\">get</a></div></td>"
                            + "<td row_id=\"9\"><div class=\"torrent-info\"><a class=\"download-event\">Film.2020.torrent</a></div></td></tr></table>");
                return new MockResponse().setResponseCode(404);
            }
        });
        Context context = RuntimeEnvironment.getApplication();
        AppConfig.putString(context, "app_url_fasttorrent", "http://fast.test/");
        FastApi.initHost(context);
    }

    @After
    public void tearDown() throws Exception {
        LocalHttps.stop(server);
    }

    @Test
    public void queryHitsGiveTheirTorrents() {
        List<TorrentVideo> torrents = new FastApi().getTorrentsByQuery("Film").blockingFirst();

        assertEquals(1, torrents.size());
        assertEquals("9", torrents.get(0).getId());
        assertEquals("http://fast.test/download/9.torrent", torrents.get(0).getTorrentUrl());
        assertEquals(7, torrents.get(0).getSeeders());
        assertEquals("Film.2020", torrents.get(0).getTitle());
    }
}
