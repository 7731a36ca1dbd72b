package dkc.video.services.ustore;

import android.content.Context;

import app.video.network.LocalHttps;

import com.peldavel.conf.AppConfig;

import dkc.video.services.entities.EmbedVideoStream;
import dkc.video.services.entities.Episode;
import dkc.video.services.entities.SeasonTranslation;
import dkc.video.services.entities.Video;
import dkc.video.services.entities.VideoStream;
import dkc.video.services.ustore.converters.Decoder;
import dkc.video.services.ustore.model.UstoreEpisode;
import dkc.video.services.ustore.model.UstoreSeasonTranslation;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The video.js lookup finds a film's frame; the frame's media lists film translations or a
 * series' playlist, and the content endpoint on the frame's own https host gives the streams.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UstoreServiceTest {
    private static final String FRAME = "https://ust.test/hh/abc1";
    private static final String PLAYLIST = "<title>abc1</title><script>var o={media: {\"playlist\":[{\"translate\":\"Дубляж\","
            + "\"data\":{\"1\":{\"1\":\"e11\",\"2\":\"e12\"}}}]}}</script>";
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalHttps.start("ust.test");
        Context context = RuntimeEnvironment.getApplication();
        AppConfig.putString(context, "app_url_ustore", "https://ust.test/");
        AppConfig.putString(context, "srv_tk_ust", "tk1");
        AppConfig.putString(context, "ust_cnt_url", "cnt.php");
        UstoreService.init(context);
    }

    @After
    public void tearDown() throws Exception {
        LocalHttps.stop(server);
    }

    /** The site's own encoding (Decoder's private encode), on one line. */
    private static String enc(String s) throws Exception {
        Method m = Decoder.Companion.getClass().getDeclaredMethod("encode", String.class);
        m.setAccessible(true);
        return ((String) m.invoke(Decoder.Companion, s)).replace("\n", "");
    }

    private static MockResponse content(String url) throws Exception {
        return new MockResponse().setBody("{\"url\":[\"" + enc(url) + "\"]}");
    }

    @Test
    public void movieVideosComeFromTheFrameTranslations() throws Exception {
        String hash = "0123456789abcdef0123456789abcdef";
        server.enqueue(new MockResponse().setBody("new Player({src:\"" + FRAME + "\"})"));
        server.enqueue(new MockResponse().setBody("<title>abc1</title><script>qp('qplayer').cfg(w)}('" + enc(hash)
                + enc("{media: {\"film\":[{\"id\":\"f1\",\"name\":\"Дубляж\"}]}}") + "')</script>"));
        server.enqueue(content("https://ust.test/v/720.mp4:hls:manifest.m3u8"));

        String ref = new UstoreService().findIframeUrl("301", null).blockingFirst();
        List<Video> videos = new UstoreService().getVideos(ref, false).toList().blockingGet();

        assertEquals("/video.js?kp_id=301&hash=tk1", server.takeRequest().getPath());
        assertEquals("/hh/abc1", server.takeRequest().getPath());
        RecordedRequest request = server.takeRequest();
        assertEquals("/cnt.php", request.getRequestUrl().encodedPath());
        assertEquals("f1", request.getRequestUrl().queryParameter("id"));
        assertEquals(1, videos.size());
        Video video = videos.get(0);
        assertEquals("Дубляж", video.getTitle());
        assertEquals(2, video.getStreams().size());
        for (VideoStream s : video.getStreams()) {
            assertEquals(720, s.getQuality());
            assertEquals(FRAME, s.getHeaders().get("Referer"));
        }
        assertTrue(video.getStreams().get(0).getUrl().startsWith("https://ust.test/v/720.mp4"));
    }

    @Test
    public void seasonTranslationsComeFromThePlaylist() throws Exception {
        server.enqueue(new MockResponse().setBody(PLAYLIST));
        server.enqueue(new MockResponse().setBody(PLAYLIST));

        List<SeasonTranslation> list = new UstoreService().getSeasonTranslations(FRAME, 1).toList().blockingGet();

        assertEquals(1, list.size());
        UstoreSeasonTranslation st = (UstoreSeasonTranslation) list.get(0);
        assertEquals("Дубляж", st.getTitle());
        assertEquals(2, st.getTotalEpisodes());
        UstoreEpisode ep = (UstoreEpisode) st.getEpisodes().get(1);
        assertEquals(2, ep.getEpisode());
        assertEquals("hh", ep.getHash());
        // an episode's frame is the show's frame with the episode's content id
        assertEquals("https://ust.test/hh/e12", ep.getIframe_url());
        assertTrue(new UstoreService().getSeasonTranslations(FRAME, 2).toList().blockingGet().isEmpty());
    }

    @Test
    public void episodeStreamsComeFromTheContentEndpoint() throws Exception {
        server.enqueue(new MockResponse().setBody(PLAYLIST));
        server.enqueue(new MockResponse().setBody(PLAYLIST));
        server.enqueue(content("https://ust.test/e/1080.mp4"));
        UstoreService service = new UstoreService();
        UstoreSeasonTranslation st = (UstoreSeasonTranslation) service.getSeasonTranslations(FRAME, 1).blockingFirst();

        List<Episode> episodes = service.getEpisodes(st).toList().blockingGet();
        UstoreEpisode ep = (UstoreEpisode) episodes.get(1);
        Episode played = service.getEpisodeStreams(ep, false).blockingFirst();

        server.takeRequest();
        assertEquals("/hh/e12", server.takeRequest().getPath());
        assertEquals("e12", server.takeRequest().getRequestUrl().queryParameter("id"));
        assertEquals(2, played.getEpisode());
        assertEquals(1, played.getStreams().size());
        assertEquals("https://ust.test/e/1080.mp4", played.getStreams().get(0).getUrl());
        assertEquals(1080, played.getStreams().get(0).getQuality());
    }

    @Test
    public void kpLookupWithoutFrameFallsBackToImdb() throws Exception {
        server.enqueue(new MockResponse().setBody("no player"));
        server.enqueue(new MockResponse().setBody("new Player({src:\"" + FRAME + "\"})"));

        assertEquals(FRAME, new UstoreService().findIframeUrl("301", "tt0113277").blockingFirst());
        assertEquals("/video.js?kp_id=301&hash=tk1", server.takeRequest().getPath());
        assertEquals("/video.js?imdb_id=tt0113277&hash=tk1", server.takeRequest().getPath());
    }

    @Test
    public void failedContentFallsBackToTheEmbeddedPlayer() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        UstoreEpisode ep = new UstoreEpisode();
        ep.setIframe_url(FRAME);
        ep.setHash("hh");
        ep.setContentId("e11");

        Episode played = new UstoreService().getEpisodeStreams(ep, false).blockingFirst();

        assertEquals(1, played.getStreams().size());
        assertTrue(played.getStreams().get(0) instanceof EmbedVideoStream);
        assertEquals(FRAME, played.getStreams().get(0).getUrl());
    }
}
