package app.video.network;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;

/**
 * Pages fetched through the app's HTTP client: its user agent, persistent cookies, redirects and
 * the custom host map of the DNS settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpClientTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        BaseApiClient.configureDns(Collections.<String, String>emptyMap(), false, true);
    }

    @Test
    public void fetchFollowsRedirectWithTheDefaultUserAgent() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(302).setHeader("Location", "/final"));
        server.enqueue(new MockResponse().setBody("ok"));

        String url = HttpFetcher.fetch(server.url("/start").toString(), null).blockingFirst();

        assertEquals(server.url("/final").toString(), url);
        RecordedRequest first = server.takeRequest();
        assertEquals(UserAgent.DEFAULT.getValue(), first.getHeader("User-Agent"));
    }

    @Test
    public void cookiesAreKeptAcrossClientsAndSentBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BaseApiClient.initPersistentCookieJar(app);
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "sid=42; Max-Age=3600; Path=/"));
        server.enqueue(new MockResponse());

        new SafeHttpClient().buildClient().newCall(new Request.Builder().url(server.url("/login")).build()).execute().close();
        new SafeHttpClient().buildClient().newCall(new Request.Builder().url(server.url("/page")).build()).execute().close();

        server.takeRequest();
        assertEquals("sid=42", server.takeRequest().getHeader("Cookie"));
        assertEquals("sid=42", BaseApiClient.getCookieHeader(server.url("/").toString()));

        BaseApiClient.clearCookies(app);
        assertEquals("", BaseApiClient.getCookieHeader(server.url("/").toString()));
    }

    @Test
    public void customHostMapSendsTheHostToItsAddress() throws Exception {
        BaseApiClient.configureDns(Collections.singletonMap("mirror.test", "127.0.0.1"), false, true);
        server.enqueue(new MockResponse().setBody("mirror"));
        OkHttpClient client = new SafeHttpClient().buildClient();

        try (Response response = client.newCall(new Request.Builder()
                .url("http://mirror.test:" + server.getPort() + "/x").build()).execute()) {
            assertEquals("mirror", response.body().string());
        }
        assertEquals("mirror.test:" + server.getPort(), server.takeRequest().getHeader("Host"));
    }
}
