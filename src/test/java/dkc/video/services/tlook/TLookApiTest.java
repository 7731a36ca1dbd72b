package dkc.video.services.tlook;

import android.content.Context;

import app.settings.AppSettings;
import app.video.network.LocalHttps;

import dkc.video.services.entities.TorrentVideo;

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
 * A query asks the tracker's search (its fixed https host sent to a local server) and lists the
 * hits whose titles hold every query word; the working mirror mode is saved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TLookApiTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalHttps.start("torlook.info");
    }

    @After
    public void tearDown() throws Exception {
        LocalHttps.stop(server);
    }

    @Test
    public void queryListsMatchingTorrents() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"items\":["
                + "{\"id\":\"1\",\"title\":\"The Matrix (1999) BDRip\",\"url\":\"https://torlook.info/t/1\",\"source\":3911,"
                + "\"t_magnet\":\"magnet:?xt=urn:btih:aa\",\"t_size\":\"1.4 GB\",\"t_seed\":12,\"t_leech\":3},"
                + "{\"id\":\"2\",\"title\":\"Other film\",\"source\":3911,\"t_magnet\":\"magnet:?xt=urn:btih:bb\"}]}"));
        Context context = RuntimeEnvironment.getApplication();

        List<TorrentVideo> torrents = new TLookApi(context).searchTorrents("Matrix", "size", false).blockingFirst();

        assertEquals("/Matrix/size", server.takeRequest().getPath());
        assertEquals(1, torrents.size());
        assertEquals("magnet:?xt=urn:btih:aa", torrents.get(0).getMagnet());
        assertEquals(12, torrents.get(0).getSeeders());
        assertEquals(1, AppSettings.getParseMode(context, 39));
    }
}
