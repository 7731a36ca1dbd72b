package dkc.video.services.filmozavr;

import android.content.Context;

import app.video.network.LocalHttps;

import com.peldavel.conf.AppConfig;

import dkc.video.services.entities.Video;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;

/**
 * The videobox answer of the host set in "app_url_filmozavr" gives one video per entry, named by
 * the entry or else by the film.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FilmozavrServiceTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalHttps.start("filmozavr.test");
        Context context = RuntimeEnvironment.getApplication();
        AppConfig.putString(context, "app_url_filmozavr", "https://Filmozavr.test/");
        FilmozavrService.initHost(context);
    }

    @After
    public void tearDown() throws Exception {
        LocalHttps.stop(server);
        FilmozavrService.host = "filmozavr.com";
    }

    @Test
    public void movieVideosComeFromVideobox() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"video_id\":12,\"name\":\"Фильм\",\"video\":["
                + "{\"title\":\"Дубляж\",\"file\":\"[720p]https://filmozavr.test/v/720.mp4\"},"
                + "{\"file\":\"[480p]https://filmozavr.test/v/480.mp4\"}]}"));

        List<Video> videos = new FilmozavrService().getMovie("301").toList().blockingGet();

        assertEquals("/videobox.php?kp_id=301", server.takeRequest().getPath());
        assertEquals(2, videos.size());
        assertEquals("12", videos.get(0).getId());
        assertEquals("Дубляж", videos.get(0).getTitle());
        assertEquals("Фильм", videos.get(1).getTitle());
        assertEquals("https://filmozavr.test/v/480.mp4", videos.get(1).getStreams().get(0).getUrl());
    }
}
