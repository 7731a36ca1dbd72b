package dkc.video.services.hdvbl;

import app.settings.AppSettings;

import dkc.video.services.entities.Episode;
import dkc.video.services.entities.SeasonTranslation;
import dkc.video.services.entities.Video;
import dkc.video.services.hdvbl.model.HdvblEpisode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;

/**
 * The info server's hdvbl search by Kinopoisk id lists translations; a player page's HLS playlist
 * gives a movie's streams, and a series' season lists episodes whose players give theirs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HdvblServiceTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.startsWith("/hdvbl/search?id_kp=301"))
                    return new MockResponse().setBody("[{\"title_ru\":\"Фильм\",\"quality\":\"WEBRip\",\"token\":\"tk1\","
                            + "\"translator\":\"Субтитры\",\"iframe_url\":\"" + server.url("/vid/tk1") + "\","
                            + "\"serial_episodes\":[{\"season_number\":1,\"episodes\":[1,2]}]},"
                            + "{\"title_ru\":\"Фильм\",\"token\":\"tk2\"}]");
                if (path.startsWith("/vid/tk1"))
                    return new MockResponse().setBody("<div class=\"flowplayer\" data-config='{\"hls\":\"/hls/m.m3u8\"}'></div>");
                if (path.startsWith("/hls/"))
                    return new MockResponse().setBody("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=2500000,RESOLUTION=1280x720\n720/i.m3u8\n");
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        AppSettings.infoUrl = server.url("/").toString();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void movieStreamsComeFromPlayerPlaylist() {
        List<Video> videos = new HdvblService().getVideo("301", false).toList().blockingGet();

        assertEquals(1, videos.size());
        Video video = videos.get(0);
        assertEquals("20_tk1", video.getId());
        assertEquals("Оригинал", video.getTitle());
        assertEquals(3, video.getLanguageId());
        assertEquals(server.url("/hls/720/i.m3u8").toString(), video.getStreams().get(video.getStreams().size() - 1).getUrl());
    }

    @Test
    public void seasonListsEpisodesWhosePlayersGiveStreams() {
        HdvblService service = new HdvblService();
        List<SeasonTranslation> seasons = service.getSeasonTranslation("301", 1).toList().blockingGet();

        assertEquals(1, seasons.size());
        assertEquals(2, seasons.get(0).getEpisodes().size());
        HdvblEpisode second = (HdvblEpisode) seasons.get(0).getEpisodes().get(1);
        assertEquals(server.url("/vid/tk1?s=1&e=2").toString(), second.getIframe());
        Episode loaded = service.getEpisode(second, false).blockingFirst();
        assertEquals(720, loaded.getStreams().get(loaded.getStreams().size() - 1).getQuality());
        assertEquals(0, service.getSeasonTranslation("301", 2).toList().blockingGet().size());
    }
}
