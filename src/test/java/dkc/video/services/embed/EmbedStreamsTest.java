package dkc.video.services.embed;

import android.app.Application;

import com.peldavel.conf.AppConfig;

import dkc.video.services.entities.EmbedVideoStream;
import dkc.video.services.entities.VideoStream;
import dkc.video.services.tortuga.TortugaApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * An embed page of a known player host is resolved into its streams; other pages stay a plain
 * embed stream.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmbedStreamsTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        // The player host is read from the settings, here pointed at the local server.
        AppConfig.putString(app, "app_url_tortuga", server.url("/").toString());
        TortugaApi.updateDomain(app);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void playerPageIsResolvedIntoStreams() {
        server.enqueue(new MockResponse().setBody("<script>var p = new Playerjs({id:\"v\", "
                + "file:\"[480p]http://cdn.test/v_480.mp4,[720p]http://cdn.test/v_720.mp4\", "
                + "subtitle:\"[UA]http://cdn.test/v.vtt\"});</script>"));

        EmbedResult result = EmbedStreams.getEmbedStreams(server.url("/vod/77").toString()).blockingFirst();

        assertEquals("62_77", result.getUrl());
        assertEquals(2, result.getStreams().size());
        VideoStream best = result.getStreams().get(0);
        assertEquals(720, best.getQuality());
        assertEquals("http://cdn.test/v_720.mp4", best.getUrl());
        assertEquals(Collections.singletonList("http://cdn.test/v.vtt"), result.getSubtitles());
    }

    @Test
    public void unknownHostGivesThePageAsEmbedStream() {
        String page = "http://player.test/embed/abc";

        EmbedResult result = EmbedStreams.getEmbedStreams(page).blockingFirst();

        assertEquals(1, result.getStreams().size());
        assertTrue(result.getStreams().get(0) instanceof EmbedVideoStream);
        assertEquals(page, result.getStreams().get(0).getUrl());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void hostOutsideTheWhitelistGivesNothing() {
        assertEquals(0, EmbedStreams.getEmbedStreams(server.url("/vod/77").toString(), Collections.singletonList(61))
                .toList().blockingGet().size());
    }
}
