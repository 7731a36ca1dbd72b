package dkc.video.services.m3u8;

import dkc.video.services.entities.VideoStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * An HLS master playlist fetched over HTTP becomes one stream per quality, after the auto stream.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class M3U8ApiTest {
    private static final String MASTER = "#EXTM3U\n"
            + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",NAME=\"Dub\",LANGUAGE=\"ru\",URI=\"audio/1.m3u8\"\n"
            + "#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360\n"
            + "360/index.m3u8\n"
            + "#EXT-X-STREAM-INF:BANDWIDTH=5000000,RESOLUTION=1920x1080\n"
            + "1080/index.m3u8\n"
            + "#EXT-X-STREAM-INF:BANDWIDTH=2500000,RESOLUTION=1280x720\n"
            + "720/index.m3u8\n";

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void masterPlaylistGivesOneStreamPerQuality() {
        server.enqueue(new MockResponse().setBody(MASTER));
        String url = server.url("/hls/master.m3u8").toString();

        List<VideoStream> streams = new M3U8Api().loadStreams(url, null).blockingFirst();

        assertEquals(4, streams.size());
        assertTrue(((HLSVideoStream) streams.get(0)).isAuto());
        assertEquals(url, streams.get(0).getUrl());
        assertEquals(1080, streams.get(1).getQuality());
        assertEquals(server.url("/hls/1080/index.m3u8").toString(), streams.get(1).getUrl());
        assertEquals(5000000, ((HLSVideoStream) streams.get(1)).getBandtwith());
        assertEquals(720, streams.get(2).getQuality());
        assertEquals(360, streams.get(3).getQuality());
    }

    @Test
    public void audioRenditionsAreRead() {
        M3U8Playlist playlist = new M3U8Parser().parse(new java.io.ByteArrayInputStream(MASTER.getBytes()));
        assertEquals(1, playlist.getMedia().size());
        assertEquals("Dub", playlist.getMedia().get(0).getTitle());
        assertEquals("ru", playlist.getMedia().get(0).getLanguage());
        assertEquals(3, playlist.getVariants().size());
    }

    @Test
    public void unreachablePlaylistFallsBackToTheAutoStream() {
        server.enqueue(new MockResponse().setResponseCode(404));
        server.enqueue(new MockResponse().setResponseCode(404));
        server.enqueue(new MockResponse().setResponseCode(404));
        server.enqueue(new MockResponse().setResponseCode(404));
        String url = server.url("/missing.m3u8").toString();

        List<VideoStream> streams = new M3U8Api().loadStreams(url, null).blockingFirst();

        assertEquals(1, streams.size());
        assertTrue(((HLSVideoStream) streams.get(0)).isAuto());
    }
}
