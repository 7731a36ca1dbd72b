package dkc.video.services.videoframe;

import app.video.network.LocalHttps;

import dkc.video.services.entities.SeasonTranslation;
import dkc.video.services.entities.Video;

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

/**
 * The search api (its fixed https host sent to a local server) lists a series' seasons; the asked
 * season becomes a translation whose episodes play the pages named by their tokens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoFrameApiTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalHttps.start("iframe.video");
    }

    @After
    public void tearDown() throws Exception {
        LocalHttps.stop(server);
    }

    @Test
    public void seasonTranslationComesFromSearchRecord() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"results\":[{\"kinopoisk_id\":\"301\",\"seasons\":["
                + "{\"path\":\"https://videoframe.test/s1/iframe\",\"translate\":\"Дубляж\",\"season_num\":1,"
                + "\"episodes\":[1,2],\"episodes_tokens\":[\"e1\",\"e2\"]},"
                + "{\"path\":\"https://videoframe.test/s2/iframe\",\"translate\":\"Дубляж\",\"season_num\":2,"
                + "\"episodes\":[1],\"episodes_tokens\":[\"f1\"]}]}]}"));

        List<SeasonTranslation> seasons = new VideoFrameApi().getSeasonTranslations("301", null, 1).toList().blockingGet();

        assertEquals("/api/v2/search?include=media,seasons&kp=301", server.takeRequest().getPath());
        assertEquals(1, seasons.size());
        SeasonTranslation translation = seasons.get(0);
        assertEquals("framevideos1", translation.getId());
        assertEquals("301", translation.getShowId());
        assertEquals("Дубляж", translation.getTitle());
        assertEquals(2, translation.getEpisodes().size());
        Video second = translation.getEpisodes().get(1);
        assertEquals("s1_1_2", second.getId());
        assertEquals("https://videoframe.test/e2/iframe", second.getStreams().get(0).getUrl());
    }
}
