package dkc.video.services.seasonvar;

import android.app.Application;
import android.util.Base64;

import com.peldavel.conf.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import dkc.video.services.entities.Episode;
import dkc.video.services.entities.SeasonTranslation;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;

/**
 * Through the region proxy: a show's season page, its translations (voices) and a translation's
 * playlist become a season, season translations and episodes with their streams.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SeasonApiTest {
    private static final String SEASON_PAGE = "<html><body><h1 class=\"pgs-sinfo-title\">Сериал Шоу/Show 1 сезон онлайн</h1>"
            + "<div class=\"pgs-sinfo\" data-id-serial=\"100\" data-id-season=\"200\"></div>"
            + "<div class=\"pgs-seaslist\"><h2><a href=\"/serial-200-Show.html\">Сериал Шоу 1 сезон</a></h2>"
            + "<h2><a href=\"/serial-201-Show.html\">Сериал Шоу 2 сезон</a></h2></div>"
            + "<div class=\"pgs-sinfo_list\">Вышел: <span>2015</span></div>"
            + "<script>var data = {'secureMark': 'sec1'};</script></body></html>";
    private static final String VOICES = "<ul class=\"pgs-trans\"><li class=\"label\">Перевод:</li>"
            + "<li data-translate=\"7\">LostFilm</li><li data-translate=\"68\">Skip</li><li data-translate=\"9\">Субтитры</li></ul>"
            + "<script>var pl = {\"7\": \"/playls2/abc12/trans7/200/plist.txt\", \"9\": \"/playls2/abc12/trans9/200/plist.txt\"};</script>";

    private MockWebServer proxy;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        final String hidden = Base64.encodeToString("http://cdn.test/2.mp4".getBytes("UTF-8"), Base64.NO_WRAP);
        proxy = new MockWebServer();
        proxy.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String line = request.getRequestLine();
                if (line.contains(SeasonApi.HOST + "/serial-200-Show.html")) return new MockResponse().setBody(SEASON_PAGE);
                if (line.contains(SeasonApi.HOST + "/player.php")) return new MockResponse().setBody(VOICES);
                if (line.contains(SeasonApi.HOST + "/playls2/abc12/trans7/200/plist.txt"))
                    return new MockResponse().setBody("[{\"title\":\"1 серия<br>Pilot\",\"file\":\"http://cdn.test/hd_1.mp4 or http://cdn.test/1.mp4\","
                            + "\"subtitle\":\"http://cdn.test/1.vtt\"},{\"title\":\"Трейлер\",\"file\":\"http://cdn.test/t.mp4\"},"
                            + "{\"title\":\"2 серия\",\"file\":\"#2" + hidden + "\"}]");
                return new MockResponse().setResponseCode(404);
            }
        });
        proxy.start();
        AppConfig.putString(app, "app_url_pxy_anizapret", "127.0.0.1:" + proxy.getPort());
    }

    @After
    public void tearDown() throws Exception {
        proxy.shutdown();
    }

    @Test
    public void seasonTranslationsAndEpisodesComeFromTheSite() throws Exception {
        SeasonApi api = new SeasonApi(app, true);
        Season season = api.getSeasonByUrl("/serial-200-Show.html").blockingFirst();
        assertEquals("Show", season.getOriginalName());
        assertEquals("2015", season.getYear());

        List<SeasonTranslation> translations = api.getTranslations(season, 1).toList().blockingGet();

        assertEquals(2, translations.size());
        SeasonvarTranslation lost = (SeasonvarTranslation) translations.get(0);
        if (!"LostFilm".equals(lost.getTitle())) lost = (SeasonvarTranslation) translations.get(1);
        assertEquals("200_LostFilm", lost.getId());
        assertEquals("abc12/trans7/200", lost.getKey());
        assertEquals("sec1", lost.getSecure());

        List<Episode> episodes = api.getEpisodes(lost, false).toList().blockingGet();

        assertEquals(2, episodes.size());
        Episode first = episodes.get(0);
        assertEquals(1, first.getEpisode());
        assertEquals("Pilot", first.getSubtitle());
        assertEquals(720, first.getStreams().get(0).getQuality());
        assertEquals(480, first.getStreams().get(1).getQuality());
        assertEquals("http://cdn.test/1.vtt", first.getSubStreams()[0]);
        assertEquals("http://cdn.test/2.mp4", episodes.get(1).getStreams().get(0).getUrl());
    }

    @Test
    public void otherSeasonWithoutPageGivesNothing() {
        SeasonApi api = new SeasonApi(app, true);
        Season season = api.getSeasonByUrl("/serial-200-Show.html").blockingFirst();

        assertEquals(0, api.getTranslations(season, 3).toList().blockingGet().size());
        assertEquals(1, proxy.getRequestCount());
    }
}
