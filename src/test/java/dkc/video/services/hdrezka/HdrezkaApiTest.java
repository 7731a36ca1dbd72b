package dkc.video.services.hdrezka;

import android.app.Application;

import com.peldavel.conf.AppConfig;

import dkc.video.services.entities.Episode;
import dkc.video.services.entities.SeasonTranslation;
import dkc.video.services.entities.Video;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import io.reactivex.Observable;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The mirror the availability check stored is the site: a film page's translators become videos
 * (asking get_cdn_series for one the page gave no streams), a series' translators become season
 * translations, and an episode without streams gets them on demand.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HdrezkaApiTest {
    private static final String PAGE = "<ul id=\"translators-list\">"
            + "<li class=\"b-translator__item active\" title=\"Дубляж\" data-id=\"77\" data-translator_id=\"56\" "
            + "data-cdn_url=\"[720p]http://cdn.test/d.mp4\">Дубляж</li>"
            + "<li class=\"b-translator__item\" title=\"Оригинал\" data-id=\"77\" data-translator_id=\"110\">Оригинал</li></ul>";
    private static final String EPISODES = "{\"success\":true,\"url\":false,\"episodes\":\"<ul>"
            + "<li class=\\\"b-simple_episode__item\\\" data-season_id=\\\"1\\\" data-episode_id=\\\"1\\\" data-cdn_url=\\\"[720p]http://cdn.test/e1.mp4\\\">1</li>"
            + "<li class=\\\"b-simple_episode__item\\\" data-season_id=\\\"1\\\" data-episode_id=\\\"2\\\">2</li>"
            + "<li class=\\\"b-simple_episode__item\\\" data-season_id=\\\"2\\\" data-episode_id=\\\"1\\\">1</li></ul>\"}";

    private MockWebServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String body = request.getBody().readUtf8();
                if (request.getPath().startsWith("/ajax/get_cdn_series/")) {
                    if (body.contains("action=get_episodes"))
                        return new MockResponse().setBody(EPISODES);
                    return new MockResponse().setBody("{\"success\":true,\"url\":\"[1080p]http://cdn.test/o.mp4\",\"subtitle\":false}");
                }
                if (request.getPath().startsWith("/support.html"))
                    return new MockResponse().setBody("<title>самый лучший онлайн кинотеатр</title>");
                return new MockResponse().setBody(PAGE);
            }
        });
        server.start();
        AppConfig.putString(app, "HDREZKA_WS", server.url("/").toString());
        HdrezkaApi.init(app);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void filmPageTranslatorsBecomeVideos() {
        List<Video> videos = Observable.wrap(new HdrezkaApi().getVideo(app, server.url("/films/drama/77-film.html").toString(), null))
                .toList().blockingGet();

        assertEquals(2, videos.size());
        assertEquals("77_56", videos.get(0).getId());
        assertTrue(videos.get(0).getStreams().get(0).getUrl().startsWith("http://cdn.test/d.mp4"));
        assertEquals("Оригинал", videos.get(1).getTitle());
        assertTrue(videos.get(1).getStreams().get(0).getUrl().startsWith("http://cdn.test/o.mp4"));
        assertTrue(server.getRequestCount() >= 2);
    }

    @Test
    public void seriesTranslatorsBecomeSeasonTranslationsWithEpisodeStreams() {
        HdrezkaApi api = new HdrezkaApi();
        List<SeasonTranslation> seasons = Observable.wrap(api.getSeasonTranslation(app, server.url("/series/drama/77-show.html").toString(), 1))
                .toList().blockingGet();

        assertEquals(2, seasons.size());
        SeasonTranslation dub = seasons.get(0);
        assertEquals(2, dub.getEpisodes().size());
        Episode second = (Episode) dub.getEpisodes().get(1);
        assertEquals(0, second.getStreams().size());

        Episode loaded = api.getEpisodeStream(app, second, (RZSeasonTranslation) dub).blockingFirst();
        assertTrue(loaded.getStreams().get(0).getUrl().startsWith("http://cdn.test/o.mp4"));
    }

    @Test
    public void mirrorCheckNeedsTheSiteSlogan() {
        assertEquals(server.getHostName(), HdrezkaApi.checkMirror(app, server.url("/"), false).blockingFirst().host());
        // a page without it (here a film page) is not the site
        assertEquals(0, HdrezkaApi.checkMirror(app, server.url("/films/"), false).toList().blockingGet().size());
    }
}
