package dkc.video.services.kinozal;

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

import dkc.video.services.entities.Film;
import dkc.video.services.entities.TorrentVideo;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Kinozal's result pages, fetched through the region proxy (parse mode 4), become video torrents;
 * later pages are followed while the page links a next one; a film search keeps its year.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KinozalApiTest {
    private static String row(String id, String title, int cat) {
        return "<tr class=\"bg\"><td class=\"bt\"><img onclick=\"cat(" + cat + ");\"></td>"
                + "<td class=\"nam\"><a href=\"/details.php?id=" + id + "\">" + title + "</a></td>"
                + "<td class=\"s\">2</td><td class=\"s\">7.3 ГБ</td><td class=\"s\">01.10.2021</td>"
                + "<td class=\"sl_s\">25</td><td class=\"sl_p\">4</td></tr>";
    }

    private static String page(boolean next, String rows) {
        return "<div class=\"bx1_0\"><table class=\"tables1\"><tr><td>Найдено 3 раздачи</td></tr></table></div>"
                + "<table class=\"t_peer\">" + rows + "</table>" + (next ? "<a rel=\"next\" href=\"?page=1\">2</a>" : "");
    }

    private MockWebServer proxy;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        proxy = new MockWebServer();
        proxy.start();
        AppConfig.putString(app, "app_url_pxy_anizapret", "127.0.0.1:" + proxy.getPort());
        AppConfig.putInt(app, "SRC_TPARSE_MODE_41", 4);
        proxy.enqueue(new MockResponse().setBody(page(true,
                row("101", "Дюна / Dune (2021) BDRip", 7) + row("102", "Dune OST (2021)", 3))));
        proxy.enqueue(new MockResponse().setBody(page(false, row("103", "Дюна / Dune (1984) DVDRip", 8))));
    }

    @After
    public void tearDown() throws Exception {
        proxy.shutdown();
    }

    @Test
    public void queryPagesBecomeVideoTorrents() throws Exception {
        List<TorrentVideo> found = new KinozalApi(app, true).searchByTitle("Dune", 0, true).blockingFirst();

        assertEquals(2, found.size());
        TorrentVideo t = found.get(0);
        assertEquals("101", t.getId());
        assertEquals(41, t.getSourceId());
        assertEquals("Кино", t.getSubtitle());
        assertEquals("7.3 ГБ", t.getSize());
        assertEquals(25, t.getSeeders());
        assertEquals(KinozalApi.getBaseUrl() + "/details.php?id=101", t.getMagnet());
        assertEquals("103", found.get(1).getId());
        assertTrue(proxy.takeRequest().getRequestLine().contains(KinozalApi.getBaseUrl() + "/browse.php?s=Dune"));
        assertTrue(proxy.takeRequest().getRequestLine().contains("page=1"));
    }

    @Test
    public void filmSearchKeepsItsYear() {
        Film film = new Film();
        film.setName("Дюна");
        film.setOriginalName("Dune");
        film.setYear("1984");

        List<TorrentVideo> found = new KinozalApi(app, true).searchByFilm(film, 0, false).blockingFirst();

        assertEquals(1, found.size());
        assertEquals("103", found.get(0).getId());
    }
}
