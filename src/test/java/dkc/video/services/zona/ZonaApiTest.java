package dkc.video.services.zona;

import android.content.Context;

import app.video.network.LocalHttps;

import com.peldavel.conf.AppConfig;

import dkc.video.services.entities.Film;
import dkc.video.services.entities.Video;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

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
 * A film's download key from the zona host set in "app_url_zona" gives a video whose stream link
 * is asked with the server's time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ZonaApiTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalHttps.start("zona.test");
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if ("HEAD".equals(request.getMethod()))
                    return new MockResponse().setHeader("Date", "Thu, 01 Jan 1970 00:16:40 GMT");
                if (path.equals("/api/v1/video-sources?kinopoisk_id=301"))
                    return new MockResponse().setBody("[{\"download_link_key\":\"k9\",\"kinopoisk_id\":\"301\",\"id\":\"1\"}]");
                if (path.equals("/api/v1/video/k9?t=1000"))
                    return new MockResponse().setBody("{\"url\":\"https://zona.test/v/720.mp4\"}");
                return new MockResponse().setResponseCode(404);
            }
        });
        Context context = RuntimeEnvironment.getApplication();
        AppConfig.putString(context, "app_url_zona", "https://zona.test/");
        ZonaApi.init(context);
    }

    @After
    public void tearDown() throws Exception {
        LocalHttps.stop(server);
        ZonaApi.DOMAIN = "zona.mobi";
    }

    @Test
    public void downloadKeyGivesVideoStream() {
        final Film film = new Film();
        film.setName("Фильм");
        List<Video> videos = new ZonaApi().getDownloadLink("301")
                .flatMap(new Function<String, ObservableSource<Video>>() {
                    @Override
                    public ObservableSource<Video> apply(String key) {
                        return new ZonaApi().getVideo(film, key);
                    }
                }).toList().blockingGet();

        assertEquals(1, videos.size());
        assertEquals("k9", videos.get(0).getId());
        assertEquals("Фильм", videos.get(0).getTitle());
        assertEquals("https://zona.test/v/720.mp4", videos.get(0).getStreams().get(0).getUrl());
    }
}
