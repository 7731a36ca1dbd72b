package app.video.services.rutor;

import android.app.Application;

import com.peldavel.conf.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import dkc.video.services.entities.TorrentVideo;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * rutor's result pages, fetched through the region proxy of the tracker's parse mode 4, become torrents;
 * paging stops at an empty page; the tracker's host follows its mirror setting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RutorApiTest {
    private static final String MAGNET = "magnet:?xt=urn:btih:0123456789abcdef0123456789abcdef01234567";
    private static final String PAGE = "<html><body>\n<div id=\"index\"><table>\n<tr class=\"backgr\"><td>Date</td></tr>\n"
            + "<tr class=\"gai\"><td>01 Окт 21</td><td><a class=\"downgif\" href=\"/download/123\"></a>"
            + "<a href=\"" + MAGNET + "\"></a><a href=\"/torrent/123/dune\">Dune (2021) BDRip</a></td>"
            + "<td align=\"right\">2</td><td align=\"right\">14.2 GB</td><td><span class=\"green\">40</span><span class=\"red\">7</span></td></tr>\n"
            + "<tr class=\"tum\"><td>02 Окт 21</td><td><a class=\"downgif\" href=\"/download/124\"></a>"
            + "<a href=\"/torrent/124/x\">No magnet</a></td></tr>\n"
            + "</table></div>\n<div id=\"down\"></div></body></html>";
    private static final String EMPTY_PAGE = "<div id=\"index\"><table>\n<tr class=\"backgr\"><td>Date</td></tr>\n</table></div>\n<div id=\"down\"></div>";

    private MockWebServer proxy;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        proxy = new MockWebServer();
        proxy.start();
        AppConfig.putString(app, "app_url_pxy_anizapret", "127.0.0.1:" + proxy.getPort());
        AppConfig.putInt(app, "SRC_TPARSE_MODE_31", 4);
    }

    @After
    public void tearDown() throws Exception {
        proxy.shutdown();
    }

    @Test
    public void queryPagesThroughTheRegionProxyBecomeTorrents() throws Exception {
        proxy.enqueue(new MockResponse().setBody(PAGE));
        proxy.enqueue(new MockResponse().setBody(EMPTY_PAGE));

        List<TorrentVideo> found = new RutorApi(app, true).searchByQuery("Dune", 1, 2).blockingFirst();

        assertEquals(1, found.size());
        TorrentVideo t = found.get(0);
        assertEquals("123", t.getId());
        assertEquals("Dune (2021) BDRip", t.getTitle());
        assertEquals(MAGNET, t.getMagnet());
        assertEquals("14.2 GB", t.getSize());
        assertEquals(40, t.getSeeders());
        assertEquals(7, t.getLeachers());
        assertEquals(31, t.getSourceId());
        RecordedRequest first = proxy.takeRequest();
        assertTrue(first.getRequestLine(), first.getRequestLine().contains(RutorApi.host + "/search/0/0/000/2/Dune"));
        assertTrue(proxy.takeRequest().getRequestLine().contains("/search/1/0/000/2/Dune"));
        assertEquals(2, proxy.getRequestCount());
    }

    @Test
    public void filmSearchKeepsOnlyReleasesOfItsYears() {
        proxy.enqueue(new MockResponse().setBody(PAGE));
        proxy.enqueue(new MockResponse().setBody(EMPTY_PAGE));
        proxy.enqueue(new MockResponse().setBody(PAGE));
        proxy.enqueue(new MockResponse().setBody(EMPTY_PAGE));
        dkc.video.services.entities.Film film = new dkc.video.services.entities.Film();
        film.setName("Дюна");
        film.setOriginalName("Dune");

        film.setYear("2022");
        assertEquals(1, new RutorApi(app, true).searchMovie(null, film, false, 0).blockingFirst().size());
        film.setYear("2019");
        assertEquals(0, new RutorApi(app, true).searchMovie(null, film, false, 0).blockingFirst().size());
    }

    @Test
    public void hostFollowsTheMirrorSetting() {
        String host = RutorApi.host;
        String baseUrl = RutorApi.baseUrl;
        AppConfig.putString(app, "app_url_rutor", "http://rutor.mirror.test/");
        RutorApi.updateBaseUrl(app);

        assertEquals("http://rutor.mirror.test", RutorApi.getBaseUrl());
        RutorApi.host = host;
        RutorApi.baseUrl = baseUrl;
    }
}
