package dkc.video.services.uakinoclub;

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

import dkc.video.services.entities.Video;
import dkc.video.services.tortuga.TortugaApi;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;

/**
 * A film page's player tabs become videos with their streams; a season is loaded from its own page;
 * the site's host comes from the source's mirror setting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UAKinoApiTest {
    private MockWebServer server;
    private Application app;

    private String page(String id, int season, String seasonsList) {
        return "<html><head><meta property=\"og:title\" content=\"Темні\"></head><body>"
                + "<input id=\"post_id\" value=\"" + id + "\"><div id=\"dle-content\">"
                + "<meta itemprop=\"season\" content=\"" + season + "\"><div class=\"origintitle\">Dark " + season + " season</div>"
                + "<div class=\"fi-item\"><div class=\"fi-label\">Озвучення</div><div class=\"fi-desc\">Studio</div></div>"
                + "<ul class=\"seasons\">" + seasonsList + "</ul>"
                + "<div class=\"players-section\"><ul class=\"tabs\"><li>Дубляж</li><li>Трейлер</li></ul>"
                + "<div class=\"box\"><iframe src=\"" + server.url("/vod/77") + "\"></iframe></div>"
                + "<div class=\"box\"><iframe src=\"http://trailer.test/1\"></iframe></div></div>"
                + "</div></body></html>";
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                switch (request.getPath()) {
                    case "/dark-1.html":
                        return new MockResponse().setBody(page("5", 1,
                                "<li><a href=\"" + server.url("/dark-2.html") + "\">2 сезон</a></li>"));
                    case "/dark-2.html":
                        return new MockResponse().setBody(page("6", 2, ""));
                    case "/vod/77":
                        return new MockResponse().setBody("<script>var p = new Playerjs({id:\"v\", "
                                + "file:\"[480p]http://cdn.test/v_480.mp4,[1080p]http://cdn.test/v_1080.mp4\"});</script>");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        AppConfig.putString(app, "app_url_tortuga", server.url("/").toString());
        TortugaApi.updateDomain(app);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void filmPageTabsBecomeVideosWithStreams() {
        UAKinoApi api = new UAKinoApi(app);
        UAKinoFilm film = api.loadFilm(server.url("/dark-1.html").toString(), 0).blockingFirst();

        assertEquals("Dark", film.getOriginalName());
        List<Video> videos = api.loadVideos(film).toList().blockingGet();

        assertEquals(1, videos.size());
        Video v = videos.get(0);
        assertEquals("Studio / Дубляж", v.getTitle());
        assertEquals(26, v.getSourceId());
        assertEquals(1080, v.getStreams().get(0).getQuality());
    }

    @Test
    public void otherSeasonIsLoadedFromItsOwnPage() {
        UAKinoFilm film = new UAKinoApi(app).loadFilm(server.url("/dark-1.html").toString(), 2).blockingFirst();

        assertEquals("6", film.getId());
        assertEquals(2, film.getSeason());
        assertEquals(0, new UAKinoApi(app).loadFilm(server.url("/dark-1.html").toString(), 3).toList().blockingGet().size());
    }

    @Test
    public void hostComesFromTheMirrorSetting() {
        String host = UAKinoApi.host;
        AppConfig.putString(app, "app_url_uakinoclub", "http://uakino.mirror.test/");
        UAKinoApi.initHost(app);

        assertEquals("https://uakino.mirror.test/", UAKinoApi.getBaseUrl());
        UAKinoApi.host = host;
    }
}
