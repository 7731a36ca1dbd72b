package dkc.video.services.lookbase;

import app.video.network.LocalHttps;

import dkc.video.services.entities.Video;
import dkc.video.services.lookbase.model.Movie;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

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
 * The lookbase api (its fixed https host sent to a local server) finds a film by Kinopoisk id and
 * its player page gives the film's streams.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LookbaseServiceTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalHttps.start("lookbase.tv");
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.startsWith("/api/?info=true&id_kp=301"))
                    return new MockResponse().setBody("{\"data\":{\"id_local\":\"7\",\"link\":\"https://lookbase.tv/vod/7\",\"translations\":[\"Дубляж\"]}}");
                if (path.startsWith("/api/?info=true&id_kp=302"))
                    return new MockResponse().setBody("{\"data\":{\"id_local\":\"8\",\"link\":\"https://lookbase.tv/vod/8\",\"translations\":[\"Дубляж\"]}}");
                if (path.equals("/vod/8"))
                    return new MockResponse().setBody("new Playerjs({file:\"https://lookbase.tv/s/8.m3u8\"});");
                if (path.equals("/s/8.m3u8"))
                    return new MockResponse().setBody("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\nseg0.ts\n#EXT-X-ENDLIST\n");
                if (path.equals("/vod/7"))
                    return new MockResponse().setBody("new Playerjs({file:\"[480p]https://lookbase.tv/s/480.mp4,[720p]https://lookbase.tv/s/720.mp4\"});");
                return new MockResponse().setResponseCode(404);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        LocalHttps.stop(server);
    }

    private static List<Video> videos(String kpId) {
        return new LookbaseService().search(kpId, null)
                .flatMap(new Function<Movie, ObservableSource<Video>>() {
                    @Override
                    public ObservableSource<Video> apply(Movie movie) {
                        return new LookbaseService().getVideo(movie);
                    }
                }).toList().blockingGet();
    }

    @Test
    public void filmFoundByKpIdGivesPlayerStreams() {
        List<Video> videos = videos("301");
        assertEquals(1, videos.size());
        assertEquals("Дубляж", videos.get(0).getTitle());
        assertEquals(2, videos.get(0).getStreams().size());
        assertEquals("https://lookbase.tv/s/720.mp4", videos.get(0).getStreams().get(0).getUrl());
    }

    /** A lone HLS stream whose playlist has no variants is played as it is. */
    @Test
    public void playlistWithoutVariantsKeepsItsStream() {
        List<Video> videos = videos("302");
        assertEquals(1, videos.size());
        assertEquals("https://lookbase.tv/s/8.m3u8", videos.get(0).getStreams().get(0).getUrl());
    }
}
