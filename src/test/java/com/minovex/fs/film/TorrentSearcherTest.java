package com.minovex.fs.film;

import android.app.Application;

import com.peldavel.conf.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.settings.AppSettings;
import app.ui.FlagChecker;
import dkc.video.hdbox.torrents.Filters;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.TorrentVideo;
import dkc.video.services.hurtom.HurtomApi;
import io.reactivex.Observable;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A query or a film is searched on every enabled tracker (hurtom's results page, tparser's JSON) and the
 * lists come together, cut by the torrent filters.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TorrentSearcherTest {
    private static final String HASH = "0123456789abcdef0123456789abcdef01234567";
    private static final String HURTOM_PAGE = "<html><body>\n<form><table class=\"forumline\">\n"
            + "<tr class=\"prow1\"><td><a href=\"tracker.php?f=16\">Фільми</a></td>"
            + "<td><span class=\"topictitle\"><a href=\"t777\">Dune (2021) 1080p</a></span></td>"
            + "<td class=\"gensmall\">4.2 GB</td><td class=\"seedmed\">12</td><td class=\"leechmed\">3</td>"
            + "<td class=\"gensmall\">2021-10-01</td></tr>\n"
            + "</table></form>\n</body></html>";
    private static final String TPARSER_JSON = "{\"items\":["
            + "{\"title\":\"Dune 2021 BDRip\",\"url\":\"http://t.test/1\",\"t_magnet_url\":\"magnet:?xt=urn:btih:" + HASH + "\","
            + "\"t_size\":2147483648,\"t_seed\":0,\"t_leech\":1,\"category\":[\"Кино\"]},"
            + "{\"title\":\"Dune OST\",\"url\":\"http://t.test/2\",\"t_magnet_url\":\"magnet:?xt=urn:btih:" + HASH.replace('0', 'f') + "\","
            + "\"t_size\":100,\"t_seed\":5,\"t_leech\":1,\"category\":[\"Музыка\"]},"
            + "{\"title\":\"No magnet\",\"t_magnet_url\":\"http://t.test/3\"}]}";

    private final String hurtomUrl = HurtomApi.defaultUrl;
    private MockWebServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.startsWith("/tracker.php") && path.contains("nm=Broken")) return new MockResponse().setResponseCode(500);
                if (path.startsWith("/tracker.php")) return new MockResponse().setBody(HURTOM_PAGE);
                if (path.startsWith("/a?")) return new MockResponse().setBody(TPARSER_JSON);
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        HurtomApi.defaultUrl = server.url("/").toString();
        AppConfig.putString(app, "app_url_tparserm", server.url("/").toString());
        AppConfig.putString(app, "FILMIX_WS", server.url("/").toString());
        AppSettings.initServices(app);
        for (int id : new int[]{31, 32, 34, 37, 38, 39, 41})
            AppConfig.putBoolean(app, "SRC_ACTIVE_" + id, false);
        AppConfig.putBoolean(app, "enable_hurtom_torr", true);
        AppConfig.putBoolean(app, "enable_tparser_torr", true);
        Filters.Companion.getSettings().reset(app);
        FlagChecker.init(app);
    }

    @After
    public void tearDown() throws Exception {
        HurtomApi.defaultUrl = hurtomUrl;
        server.shutdown();
    }

    private static List<TorrentVideo> all(Observable<List<TorrentVideo>> lists) {
        List<TorrentVideo> result = new ArrayList<>();
        for (List<TorrentVideo> l : lists.toList().blockingGet()) result.addAll(l);
        Collections.sort(result, (a, b) -> a.getTitle().compareTo(b.getTitle()));
        return result;
    }

    @Test
    public void queryListsTorrentsOfAllEnabledTrackers() throws Exception {
        FlagChecker.setActivated(app);

        List<TorrentVideo> found = all(new TorrentSearcher(app).searchTorrents("Dune", true));

        assertEquals(3, found.size());
        TorrentVideo hurtom = found.get(0);
        assertEquals("Dune (2021) 1080p", hurtom.getTitle());
        assertEquals(33, hurtom.getSourceId());
        assertEquals(12, hurtom.getSeeders());
        assertEquals(server.url("/t777").toString(), hurtom.getMagnet());
        TorrentVideo tparser = found.get(1);
        assertEquals(35, tparser.getSourceId());
        assertEquals(HASH, tparser.getId());
        assertEquals(2147483648L, tparser.getFileSize());
        assertEquals("Dune OST", found.get(2).getTitle());
    }

    @Test
    public void withoutActivationOnlyHurtomIsSearched() {
        List<TorrentVideo> found = all(new TorrentSearcher(app).searchTorrents("Dune", true));

        assertEquals(1, found.size());
        assertEquals(33, found.get(0).getSourceId());
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void failingTrackerLeavesTheOthersListed() {
        FlagChecker.setActivated(app);

        List<TorrentVideo> found = all(new TorrentSearcher(app).searchTorrents("Broken", true));

        assertEquals(2, found.size());
        assertEquals(35, found.get(0).getSourceId());
    }

    @Test
    public void chosenSortIsAskedOfTheTracker() throws Exception {
        AppConfig.putString(app, "SETTINGS_TORRENTS_SORT", "seed");

        all(new TorrentSearcher(app).searchTorrents("Dune", true));

        assertTrue(server.takeRequest().getPath().endsWith("&nm=Dune&sds=4&o=10"));
    }

    @Test
    public void cachedListIsGivenUntilAnUpdateIsForced() {
        all(new TorrentSearcher(app).searchTorrents("Cached", false));
        int requests = server.getRequestCount();

        assertEquals(1, all(new TorrentSearcher(app).searchTorrents("Cached", false)).size());
        assertEquals(requests, server.getRequestCount());
        all(new TorrentSearcher(app).searchTorrents("Cached", true));
        assertTrue(server.getRequestCount() > requests);
    }

    @Test
    public void filmSearchKeepsItsCategoryAndHonoursFilters() throws Exception {
        FlagChecker.setActivated(app);
        Filters.Companion.getSettings().set(app, false, Filters.MB, 0L, null);
        Film film = new Film();
        film.setId("f1");
        film.setName("Дюна");
        film.setOriginalName("Dune");
        film.setYear("2021");

        List<TorrentVideo> found = all(new TorrentSearcher(app).searchFilmTorrents(film, true));

        // hurtom's torrent has no byte size and the soundtrack is cut for its category and its size;
        // Filmix (on by default) is asked too and finds nothing
        assertEquals(1, found.size());
        assertEquals("Dune 2021 BDRip", found.get(0).getTitle());
        boolean filmixAsked = false;
        for (int i = server.getRequestCount(); i > 0; i--)
            filmixAsked |= server.takeRequest().getBody().readUtf8().contains("story=Dune");
        assertTrue(filmixAsked);
    }
}
