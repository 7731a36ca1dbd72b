package com.minovex.fs.film;

import android.app.Application;

import com.minovex.fs.LocalOnlyNetwork;
import com.peldavel.conf.AppConfig;

import dkc.video.services.entities.Video;
import dkc.video.services.kp.model.KPFilmDetails;
import dkc.video.services.vbdb.Refs;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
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
import static org.junit.Assert.assertTrue;

/**
 * A film's videos are gathered from every enabled source; a source that fails leaves the others'
 * videos in place, and a switched-off source is not asked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoSourcesTest {
    @Rule
    public final LocalOnlyNetwork network = new LocalOnlyNetwork();

    private MockWebServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/film/"))
                    return new MockResponse().setBody("<script>new Playerjs({id:\"p\", file:[{\"title\":\"Dub\","
                            + "\"file\":\"[720p]http://cdn.test/720/index.m3u8\"}]});</script>");
                return new MockResponse().setResponseCode(500);
            }
        });
        server.start();
        // names are resolved by the system, not over DNS-over-HTTPS
        AppConfig.putBoolean(app, "APP_DNSOHS", false);
        // only cdnmovies (42), tortuga (62) and videocdn (23, whose client can't be built: its host is
        // blanked) of the sites; youtube (90) is always asked.
        for (Integer id : com.minovex.fs.sources.VideoSources.getAllSourceIds())
            AppConfig.putBoolean(app, "SRC_ACTIVE_" + id, id == 42 || id == 62 || id == 23);
        AppConfig.putBoolean(app, "enable_tortuga_video", true);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private KPFilmDetails film() {
        KPFilmDetails film = new KPFilmDetails();
        film.setId("301");
        film.setName("Фильм");
        Refs refs = new Refs();
        refs.youtube = "https://www.youtube.com/watch?v=abc123";
        refs.cdnmovies = server.url("/film/55").toString();
        refs.tortuga = server.url("/vod/77").toString();
        film.setRefs(refs);
        return film;
    }

    @Test
    public void movieVideosComeFromEachSourceDespiteAFailingOne() {
        List<Video> videos = new VideoSources(app).getVideos(film(), 0, false).toList().blockingGet();

        assertEquals(2, videos.size());
        boolean cdn = false;
        for (Video v : videos) {
            if (v.getSourceId() == 42) {
                cdn = true;
                assertEquals("55_Dub", v.getId());
                assertTrue(v.getStreams().get(0).getHeaders().containsKey("User-Agent"));
            } else {
                assertEquals(90, v.getSourceId());
            }
        }
        assertTrue(cdn);
        assertTrue(server.getRequestCount() >= 2);
    }

    @Test
    public void defaultSourcesGiveTheirVideosPastAFailingFilmix() throws Exception {
        for (Integer id : com.minovex.fs.sources.VideoSources.getAllSourceIds())
            AppConfig.putBoolean(app, "SRC_ACTIVE_" + id, true);
        AppConfig.putString(app, "app_url_fxpapi", server.url("/").toString());
        AppConfig.putString(app, "FILMIX_WS", "http://filmix.test/");
        KPFilmDetails film = film();
        film.setId("303");
        film.setYear("2020");
        film.setPoster("p.jpg");
        film.getRefs().filmix = "http://filmix.test/films/drama/55-film.html";

        List<Video> videos = new VideoSources(app).getVideos(film, 0, false).toList().blockingGet();

        boolean cdn = false;
        for (Video v : videos) cdn |= v.getSourceId() == 42;
        assertTrue(cdn);
        boolean filmixAsked = false;
        for (int i = server.getRequestCount(); i > 0; i--)
            filmixAsked |= server.takeRequest().getPath().startsWith("/partner_api/");
        assertTrue(filmixAsked);
    }

    @Test
    public void switchedOffSourceIsNotAsked() {
        AppConfig.putBoolean(app, "enable_cdnmovies_video", false);
        AppConfig.putBoolean(app, "SRC_ACTIVE_62", false);

        List<Video> videos = new VideoSources(app).getVideos(film(), 0, false).toList().blockingGet();

        assertEquals(1, videos.size());
        assertEquals(90, videos.get(0).getSourceId());
        assertEquals(0, server.getRequestCount());
    }
}
