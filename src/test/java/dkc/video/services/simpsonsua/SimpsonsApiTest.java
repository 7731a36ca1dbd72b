package dkc.video.services.simpsonsua;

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

import dkc.video.services.entities.Episode;
import dkc.video.services.entities.SeasonTranslation;
import dkc.video.services.entities.Video;
import dkc.video.services.tortuga.TortugaApi;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;

/**
 * A film page's players, a show's season and episode pages and an episode's player become videos,
 * season translations and episode streams.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SimpsonsApiTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String u = server.url("/").toString();
                switch (request.getPath()) {
                    case "/film.html":
                        return new MockResponse().setBody("<div class=\"poster\"><h2>Movie</h2></div>"
                                + "<div id=\"Player1\"><iframe src=\"" + u + "vod/77\"></iframe></div>"
                                + "<div id=\"Player2\"><iframe src=\"" + u + "vod/77\"></iframe></div>");
                    case "/seasons.html":
                        return new MockResponse().setBody("<div class=\"movie_item\"><a href=\"" + u + "show-sezon-1\">1</a></div>"
                                + "<div class=\"movie_item\"><a href=\"" + u + "show-sezon-2\">2</a></div>");
                    case "/show-sezon-2":
                        return new MockResponse().setBody(
                                "<div class=\"movie_item\"><figure><a href=\"" + u + "x-2-sezon-1-seriya\"><div class=\"description_popup\"><span class=\"nazva\">One</span></div></a></figure></div>"
                                + "<div class=\"movie_item\"><figure><a href=\"" + u + "x-2-sezon-2-seriya\"></a></figure></div>"
                                + "<div class=\"movie_item\"><figure><a href=\"" + u + "promo\"></a></figure></div>");
                    case "/x-2-sezon-1-seriya":
                        return new MockResponse().setBody("<div class=\"poster\"><h2>One</h2></div>"
                                + "<div id=\"Player1\"><iframe src=\"" + u + "vod/78\"></iframe></div>");
                    case "/vod/77":
                    case "/vod/78":
                        return new MockResponse().setBody("<script>var p = new Playerjs({id:\"v\", "
                                + "file:\"[480p]http://cdn.test/v_480.mp4,[720p]http://cdn.test/v_720.mp4\"});</script>");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.putString(app, "app_url_tortuga", server.url("/").toString());
        TortugaApi.updateDomain(app);
        AppConfig.putString(app, "app_url_simpsonsua", server.url("/").toString());
        SimpsonsApi.initBaseUrl(app);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void filmPagePlayersGiveTheVideo() {
        List<Video> videos = new SimpsonsApi(RuntimeEnvironment.getApplication())
                .getVideo(server.url("/film.html").toString()).toList().blockingGet();

        assertEquals(1, videos.size());
        Video v = videos.get(0);
        assertEquals("Movie", v.getTitle());
        assertEquals(25, v.getSourceId());
        assertEquals(2, v.getStreams().size());
        assertEquals("http://cdn.test/v_720.mp4", v.getStreams().get(0).getUrl());
    }

    @Test
    public void seasonPageGivesTranslationsWithItsEpisodesAndTheirStreams() {
        SimpsonsApi api = new SimpsonsApi(RuntimeEnvironment.getApplication());
        String seasonsUrl = server.url("/seasons.html").toString();

        List<SeasonTranslation> translations = api.getSeasonTranslation(seasonsUrl, 2).toList().blockingGet();

        assertEquals(2, translations.size());
        SeasonTranslation t = translations.get(0);
        assertEquals(seasonsUrl + "_62", t.getId());
        assertEquals(2, t.getTotalEpisodes());
        SimpsonsEpisodeInfo first = (SimpsonsEpisodeInfo) t.getEpisodes().get(0);
        assertEquals(2, first.getSeason());
        assertEquals("One", first.getTitle());

        Episode episode = api.getEpisode(first, t.getSourceInfoId()).blockingFirst();
        assertEquals(1, episode.getEpisode());
        assertEquals(2, episode.getStreams().size());
        assertEquals(720, episode.getStreams().get(0).getQuality());
    }

    @Test
    public void episodeOfAnotherPlayerGivesNothing() {
        SimpsonsEpisodeInfo info = new SimpsonsEpisodeInfo();
        info.setFrameUrl(server.url("/x-2-sezon-1-seriya").toString());

        assertEquals(0, new SimpsonsApi(RuntimeEnvironment.getApplication()).getEpisode(info, 61).toList().blockingGet().size());
    }
}
