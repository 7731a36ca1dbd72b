package com.minovex.fs.film;

import android.app.Application;

import com.peldavel.conf.AppConfig;

import dkc.video.services.entities.Episode;
import dkc.video.services.entities.SeasonTranslation;
import com.minovex.fs.entities.TranslationVideo;
import dkc.video.services.kp.model.KPFilmDetails;
import dkc.video.services.vbdb.Refs;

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
 * A series' season translations come from the enabled sources, and a translation's episodes carry
 * their streams, an HLS master playlist expanded into its variants.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AsyncStreamResolverTest {
    private MockWebServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/serial/"))
                    return new MockResponse().setBody("<script>new Playerjs({id:\"p\", file:[{\"title\":\"Dub\",\"folder\":["
                            + "{\"title\":\"Сезон 1\",\"folder\":[{\"title\":\"Серия 1\",\"file\":\"[720p]http://cdn.test/e1.mp4\"},"
                            + "{\"title\":\"Серия 2\",\"file\":\"" + server.url("/hls/master.m3u8") + "\"}]}]}]});</script>");
                if (request.getPath().startsWith("/hls/"))
                    return new MockResponse().setBody("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360\n360/i.m3u8\n"
                            + "#EXT-X-STREAM-INF:BANDWIDTH=2500000,RESOLUTION=1280x720\n720/i.m3u8\n");
                return new MockResponse().setResponseCode(500);
            }
        });
        server.start();
        // names are resolved by the system, not over DNS-over-HTTPS
        AppConfig.putBoolean(app, "APP_DNSOHS", false);
        // cdnmovies (42) and a failing tortuga (62) only
        for (Integer id : com.minovex.fs.sources.VideoSources.getAllSourceIds())
            AppConfig.putBoolean(app, "SRC_ACTIVE_" + id, id == 42 || id == 62);
        AppConfig.putBoolean(app, "enable_tortuga_video", true);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private KPFilmDetails show() {
        KPFilmDetails film = new KPFilmDetails();
        film.setId("302");
        film.setName("Сериал");
        film.setYear("2020");
        Refs refs = new Refs();
        refs.cdnmovies = server.url("/serial/9").toString();
        refs.tortuga = server.url("/down/serial/10").toString();
        film.setRefs(refs);
        return film;
    }

    @Test
    public void seasonGivesTranslationsDespiteAFailingSource() {
        List<SeasonTranslation> translations = new AsyncStreamResolver(app)
                .loadTranslations(show(), 1, 0, false).toList().blockingGet();

        assertEquals(1, translations.size());
        assertEquals("42_9_Dub", translations.get(0).getId());
        assertEquals(2, translations.get(0).getEpisodes().size());
    }

    @Test
    public void episodeStreamsExpandHlsPlaylist() {
        List<TranslationVideo> videos = new AsyncStreamResolver(app)
                .loadTranslationVideos(app, show(), 1, 2, 0, false).toList().blockingGet();

        assertEquals(1, videos.size());
        Episode episode = (Episode) videos.get(0).getVideo();
        assertEquals(2, episode.getEpisode());
        assertEquals(3, episode.getStreams().size());
    }
}
