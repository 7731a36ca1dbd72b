package dkc.video.services.zombie;

import android.content.Context;

import app.settings.AppSettings;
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

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;

/**
 * A film found on the info server plays from the player page on the "app_url_zombie" host; each
 * audio track of its master playlist becomes a video whose streams point at that track.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ZombieServiceTest {
    private MockWebServer server;
    private String savedInfoUrl;

    @Before
    public void setUp() throws Exception {
        server = LocalHttps.start("zinfo.test", "zapi.test", "zping.test");
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String target = request.getHeader(":authority") + request.getPath();
                if (target.equals("zinfo.test/zombie/search?kinopoisk_id=301"))
                    return new MockResponse().setBody("{\"results\":[{\"id\":\"55\",\"iframe_url\":\"/movie/55\",\"name\":\"Фильм\"}]}");
                if (target.equals("zping.test/ping"))
                    return new MockResponse();
                if (target.equals("zapi.test/movie/55"))
                    return new MockResponse().setBody("<script>makePlayer({\"source\":{\"hls\":\"https://zapi.test/hls/master.m3u8\","
                            + "\"audio\":{\"names\":[\"Дубляж\",\"Оригинал\"]}}});</script>");
                if (target.equals("zapi.test/hls/master.m3u8"))
                    return new MockResponse().setBody("#EXTM3U\n"
                            + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",NAME=\"rus\",LANGUAGE=\"ru\",URI=\"https://zapi.test/hls/index-a1.m3u8\"\n"
                            + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",NAME=\"eng\",LANGUAGE=\"en\",URI=\"https://zapi.test/hls/index-a2.m3u8\"\n"
                            + "#EXT-X-STREAM-INF:BANDWIDTH=2500000,RESOLUTION=1280x720,AUDIO=\"a\"\n"
                            + "https://zapi.test/hls/tracks/v1-a1/index.m3u8\n");
                return new MockResponse().setResponseCode(404);
            }
        });
        savedInfoUrl = AppSettings.infoUrl;
        AppSettings.infoUrl = "https://zinfo.test/";
        Context context = RuntimeEnvironment.getApplication();
        AppConfig.putString(context, "app_url_zombie", "https://zapi.test/");
        AppConfig.putString(context, "app_url_pnzm", "https://zping.test/");
        ZombieService.updateHosts(context);
    }

    @After
    public void tearDown() throws Exception {
        LocalHttps.stop(server);
        AppSettings.infoUrl = savedInfoUrl;
    }

    @Test
    public void eachAudioTrackOfTheFilmIsAVideo() {
        List<Video> videos = new ZombieService().getVideos("301", null, false).toList().blockingGet();

        assertEquals(2, videos.size());
        Video original = videos.get(1);
        assertEquals("21_55_eng", original.getId());
        assertEquals("Оригинал", original.getTitle());
        assertEquals(3, original.getLanguageId());
        assertEquals("https://zapi.test/hls/index-v1-a2.m3u8", original.getStreams().get(0).getUrl());
    }
}
