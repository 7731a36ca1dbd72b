package dkc.video.services.kodik;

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
import static org.junit.Assert.assertTrue;

/**
 * A film's player page on the "app_url_kodik" host gives form params that, with the page's own
 * query and the "kdk_hdr" extras, are posted to the video-info step for the film's links.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KodikVideoInfoTest {
    private MockWebServer server;
    private String savedInfoUrl;
    private String posted;

    @Before
    public void setUp() throws Exception {
        server = LocalHttps.start("kinfo.test", "kodik.test");
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String target = request.getHeader(":authority") + request.getPath();
                if (target.startsWith("kinfo.test/kodik/search?with_episodes=true&kinopoisk_id=301"))
                    return new MockResponse().setBody("{\"results\":[{\"link\":\"//kodik.test/video/9/h?ep=1\","
                            + "\"kinopoisk_id\":\"301\",\"title\":\"Фильм\",\"translation\":{\"id\":45,\"title\":\"Кубик\"}}]}");
                if (target.equals("kodik.test/video/9/h?ep=1"))
                    return new MockResponse().setBody("<script>var videoHash = \"abc\";\n"
                            + "$.ajax({data: {type: \"video\", hash: videoHash, bad_user: true}});</script>");
                if (target.equals("kodik.test/video-info")) {
                    posted = request.getBody().readUtf8();
                    return new MockResponse().setBody("{\"links\":{\"720\":[{\"src\":\"//cdn.kodik.test/720.mp4\"}]}}");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        savedInfoUrl = AppSettings.infoUrl;
        AppSettings.infoUrl = "https://kinfo.test/";
        Context context = RuntimeEnvironment.getApplication();
        AppConfig.putString(context, "app_url_kodik", "https://kodik.test/");
        AppConfig.putString(context, "kdk_hdr", "cdn=2");
        KodikService.init(context);
    }

    @After
    public void tearDown() throws Exception {
        LocalHttps.stop(server);
        AppSettings.infoUrl = savedInfoUrl;
        KodikService.host = "kodik.cc";
    }

    @Test
    public void playerParamsArePostedToVideoInfoForLinks() {
        List<Video> videos = new KodikService().getVideo("301", null).toList().blockingGet();

        assertEquals(1, videos.size());
        assertEquals("http://cdn.kodik.test/720.mp4:hls:manifest.m3u8", videos.get(0).getStreams().get(0).getUrl());
        for (String field : new String[]{"type=video", "hash=abc", "bad_user=false", "ep=1", "cdn=2"})
            assertTrue(posted, ("&" + posted + "&").contains("&" + field + "&"));
    }
}
