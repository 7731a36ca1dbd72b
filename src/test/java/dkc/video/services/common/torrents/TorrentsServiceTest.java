package dkc.video.services.common.torrents;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A downloaded .torrent file is read into its name, files and info hash, which give the magnet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TorrentsServiceTest {
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    private static final String INFO = "d5:filesld6:lengthi100e4:pathl4:Show6:e1.mkveed6:lengthi200e4:pathl4:Show6:e2.mkveee"
            + "4:name4:Show12:piece lengthi16384e6:pieces20:\u0001\u0002\u0003\u0004\u0005\u0006\u0007\u0008\u0009\u0010"
            + "\u00ff\u00fe\u00fd\u00fc\u00fb\u00fa\u0000\u0000\u0000\u0000e";
    private static final String TORRENT = "d8:announce15:http://tr.test/4:info" + INFO + "e";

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

    private static String sha1Hex(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    @Test
    public void torrentFileGivesNameFilesAndMagnet() throws Exception {
        server.enqueue(new MockResponse().setBody(new Buffer().write(TORRENT.getBytes(LATIN1))));

        Torrent2 torrent = TorrentsService.downloadTorrent(server.url("/dl/1.torrent"),
                Collections.singletonMap("Cookie", "sid=1")).blockingFirst();

        String hash = sha1Hex(INFO.getBytes(LATIN1));
        assertEquals("Show", torrent.getName());
        assertEquals(Arrays.asList("Show/e1.mkv", "Show/e2.mkv"), torrent.getFiles());
        assertEquals(hash, torrent.getInfoHash());
        assertEquals("magnet:?xt=urn:btih:" + hash + "&dn=Show", torrent.toString());
        assertEquals(hash, Torrent2.extractHash(torrent.toString()));
        RecordedRequest request = server.takeRequest();
        assertEquals("sid=1", request.getHeader("Cookie"));
    }

    @Test
    public void brokenFileGivesNoHash() {
        server.enqueue(new MockResponse().setBody("<html>not a torrent</html>"));

        Torrent2 torrent = TorrentsService.downloadTorrent(server.url("/dl/2.torrent"), null).blockingFirst();

        assertTrue(torrent.getInfoHash() == null);
        assertEquals("", torrent.toString());
    }
}
