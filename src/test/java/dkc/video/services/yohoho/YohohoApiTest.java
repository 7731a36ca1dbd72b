package dkc.video.services.yohoho;

import app.video.network.LocalHttps;

import dkc.video.services.entities.TorrentVideo;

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
 * A query posted to the built-in https host (sent to a local server) lists the rows of its torrent
 * table that carry a link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class YohohoApiTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalHttps.start("ahoy.yohoho.online");
    }

    @After
    public void tearDown() throws Exception {
        LocalHttps.stop(server);
    }

    @Test
    public void queryListsTableRowsWithMagnets() throws Exception {
        server.enqueue(new MockResponse().setBody("<table class=\"table-striped\">"
                + "<tr><td><div>2020-01-02</div></td><td><div>BDRip</div></td><td><span class=\"td-btn\">Film 2020</span></td>"
                + "<td><div>1.4 GB</div></td><td><a class=\"td-btn\" href=\"magnet:?xt=urn:btih:aa\">get</a></td></tr>"
                + "<tr><td>header</td></tr></table>"));

        List<TorrentVideo> torrents = new YohohoApi().searchTorrents("Film").blockingFirst();

        assertEquals("/4h0y?title=Film", server.takeRequest().getPath());
        assertEquals(1, torrents.size());
        assertEquals("Film 2020", torrents.get(0).getTitle());
        assertEquals("BDRip", torrents.get(0).getSubtitle());
        assertEquals("magnet:?xt=urn:btih:aa", torrents.get(0).getMagnet());
    }
}
