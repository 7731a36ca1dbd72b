package com.minovex.fs.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.minovex.fs.AppReset;
import com.minovex.fs.database.FilmRefStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import app.video.network.LocalHttps;
import dkc.video.beta_vbox.R;
import dkc.video.services.entities.Film;
import dkc.video.services.tvdb2.TvdbApiClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A thetvdb.com link opens the film it names; an episode link opens the episode's details, loaded
 * from TheTVDB (api.thetvdb.com served locally; a JWT is got from /login first).
 */
@RunWith(RobolectricTestRunner.class)
public class ExtItemsActivityTest {
    static final String EPISODES_RU = "{\"links\":{\"first\":1,\"last\":2,\"next\":2},\"data\":["
            + "{\"id\":5001,\"airedSeason\":1,\"airedEpisodeNumber\":1,\"airedSeasonID\":11,\"episodeName\":\"Пилот\",\"overview\":\"Начало.\",\"firstAired\":\"2008-01-20\"},"
            + "{\"id\":5002,\"airedSeason\":1,\"airedEpisodeNumber\":2,\"airedSeasonID\":11,\"episodeName\":\"\"}]}";
    static final String EPISODES_RU_2 = "{\"links\":{\"first\":1,\"last\":2},\"data\":["
            + "{\"id\":5003,\"airedSeason\":2,\"airedEpisodeNumber\":1,\"airedSeasonID\":12,\"episodeName\":\"Вторая\"},"
            + "{\"id\":5000,\"airedSeason\":0,\"airedEpisodeNumber\":1,\"airedSeasonID\":10,\"episodeName\":\"Спецвыпуск\"}]}";
    static final String EPISODES_EN = "{\"data\":[{\"id\":5002,\"airedSeason\":1,\"airedEpisodeNumber\":2,\"episodeName\":\"Cat's in the Bag\"}]}";

    private MockWebServer server;
    private ServerSocket tunnel;
    private ProxySelector defaultProxy;

    /** TheTVDB's answers: 401 until the token from /login is sent, then the series and its episodes. */
    static Dispatcher tvdb() {
        return new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.equals("/login"))
                    return new MockResponse().setBody("{\"token\":\"jwt-1\"}");
                if (!"Bearer jwt-1".equals(request.getHeader("Authorization")))
                    return new MockResponse().setResponseCode(401).setBody("{\"Error\":\"Not authorized\"}");
                boolean ru = path.contains("lang=ru");
                if (path.startsWith("/series/81189/episodes/query"))
                    return new MockResponse().setBody(!ru ? EPISODES_EN : path.contains("page=2") ? EPISODES_RU_2 : EPISODES_RU);
                if (path.startsWith("/series/81189/images/query"))
                    return new MockResponse().setBody("{\"data\":[{\"fileName\":\"posters/81189-1.jpg\"}]}");
                if (path.startsWith("/series/81189?"))
                    return new MockResponse().setBody(ru ? "{\"data\":{\"id\":81189,\"seriesName\":\"Во все тяжкие\",\"firstAired\":\"2008-01-20\"}}"
                            : "{\"data\":{\"id\":81189,\"seriesName\":\"Breaking Bad\",\"firstAired\":\"2008-01-20\"}}");
                return new MockResponse().setResponseCode(404);
            }
        };
    }

    /**
     * The TheTVDB client resolves its fixed host itself, so it is reached through an HTTP proxy:
     * a tunnel that passes the CONNECT for api.thetvdb.com on to the local HTTPS server on 443.
     * Other hosts but 127.0.0.1 go to a closed port, so no test reaches the internet.
     */
    static ServerSocket startTunnel() throws IOException {
        ServerSocket ss = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket client = ss.accept();
                    new Thread(() -> connect(client)).start();
                }
            } catch (IOException ignored) {
            }
        });
        accept.setDaemon(true);
        accept.start();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if ("127.0.0.1".equals(uri.getHost()))
                    return Collections.singletonList(Proxy.NO_PROXY);
                int port = "api.thetvdb.com".equals(uri.getHost()) ? ss.getLocalPort() : 1;
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        return ss;
    }

    private static void connect(Socket client) {
        try {
            InputStream in = client.getInputStream();
            // the CONNECT request ends with an empty line
            int b, last4 = 0;
            while (last4 != 0x0d0a0d0a && (b = in.read()) >= 0)
                last4 = (last4 << 8) | b;
            Socket target = new Socket("127.0.0.1", 443);
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
            new Thread(() -> copy(target, client)).start();
            copy(client, target);
        } catch (IOException ignored) {
        }
    }

    private static void copy(Socket from, Socket to) {
        byte[] buf = new byte[8192];
        try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
            for (int n; (n = in.read(buf)) >= 0; )
                out.write(buf, 0, n);
        } catch (IOException ignored) {
        } finally {
            try {
                from.close();
                to.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** A film of the catalogue whose TheTVDB id the app stored. */
    static Film storedShow() {
        Film film = new Film();
        film.setSourceId(40);
        film.setId("77");
        film.setName("Во все тяжкие");
        film.setYear("2008");
        film.setPoster("http://127.0.0.1:1/i/77.jpg");
        film.setUrl("http://127.0.0.1:1/series/77-breaking-bad.html");
        new FilmRefStore(RuntimeEnvironment.getApplication()).setTvdbId(film, "81189");
        return film;
    }

    @Before
    public void setUp() throws Exception {
        androidx.work.testing.WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication());
        defaultProxy = ProxySelector.getDefault();
        server = LocalHttps.start("api.thetvdb.com");
        server.setDispatcher(tvdb());
        tunnel = startTunnel();
    }

    @After
    public void tearDown() throws Exception {
        // the proxy selector goes back first: stop() builds the shared base client, which keeps it
        ProxySelector.setDefault(defaultProxy);
        LocalHttps.stop(server);
        tunnel.close();
        TvdbApiClient.clearCache();
        AppReset.reset();
    }

    private Intent link(String url) throws InterruptedException {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        // the browser's link comes to this screen through its intent filter
        assertEquals(ExtItemsActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, 0).activityInfo.name);
        ExtItemsActivity ext = Robolectric.buildActivity(ExtItemsActivity.class, view).setup().get();
        Intent[] started = new Intent[1];
        FilmActivityTest.waitFor(() -> (started[0] = shadowOf(ext).getNextStartedActivity()) != null);
        assertTrue(ext.isFinishing());
        return started[0];
    }

    @Test
    public void seriesLinkOpensTheFilm() throws Exception {
        Film film = storedShow();

        Intent open = link("http://thetvdb.com/?tab=series&id=81189");

        assertEquals(FilmActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(film.getUrl(), open.getStringExtra("itemUrl"));
    }

    @Test
    public void episodeLinkShowsTheEpisodeDetails() throws Exception {
        storedShow();
        Intent open = link("http://thetvdb.com/?tab=episode&seriesid=81189&id=5002");
        assertEquals(EpisodeActivity.class.getName(), open.getComponent().getClassName());

        EpisodeActivity activity = Robolectric.buildActivity(EpisodeActivity.class, open).setup().get();
        FilmActivityTest.waitFor(() -> activity.findViewById(R.id.progressbar).getVisibility() == View.GONE);

        androidx.viewpager.widget.ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        View page = pager.findViewWithTag("5002");
        // the Russian record has no name: the English one fills it
        assertEquals("Cat's in the Bag", ((TextView) page.findViewById(R.id.episode_name)).getText().toString());
        assertEquals("Episode 2, season 1", ((TextView) page.findViewById(R.id.episodeNum)).getText().toString());
        assertEquals("Во все тяжкие", ((TextView) page.findViewById(R.id.showName)).getText().toString());
    }

    /** No film of the catalogue has the series: a title search with TheTVDB's name and year opens. */
    @Test
    public void unknownSeriesSearchesForItsTitle() throws Exception {
        Intent open = link("http://thetvdb.com/?tab=series&id=81189");

        assertEquals(SearchActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Во все тяжкие (2008)", open.getStringExtra("query"));
    }

    /** The app's own TheTVDB link whose series is not stored yet: the screen stays until its lookup has opened the search. */
    @Test
    public void appSeriesLinkOfAnUnknownSeriesSearchesForItsTitle() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("hdvb://hd.vb/film?source=thetvdb&id=81189"));
        ActivityController<ExtItemsActivity> controller = Robolectric.buildActivity(ExtItemsActivity.class, view).setup();
        // the system destroys a finished activity
        if (controller.get().isFinishing())
            controller.pause().stop().destroy();
        Intent[] started = new Intent[1];
        FilmActivityTest.waitFor(() -> (started[0] = shadowOf(controller.get()).getNextStartedActivity()) != null);

        assertEquals(SearchActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("Во все тяжкие (2008)", started[0].getStringExtra("query"));
    }
}
