package app.hosts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import androidx.preference.PreferenceManager;

import com.peldavel.conf.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.util.Collections;

import app.cache.CdnConfig;
import app.settings.AppSettings;
import app.video.network.BaseApiClient;
import dkc.video.services.filmix.FilmixClient;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * Custom mirrors, the antizapret proxy and the app's own host map, as the site check and the HTTP
 * clients use them. Host names end in "lib", which the resolver never sends to a real DNS.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MirrorsDnsTest {
    private MockWebServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        BaseApiClient.configureDns(Collections.<String, String>emptyMap(), false, true);
    }

    @Test
    public void customMirrorIsCheckedThroughTheProxyAndChosen() throws Exception {
        AppConfig.putString(context, "pref_custom_filmix", "http://fx-mirror.lib/some/page");
        AppConfig.putString(context, "app_url_pxy_anizapret", "127.0.0.1:" + server.getPort());
        AppConfig.putInt(context, "SRC_USE_AZPROXY_6", 1);
        server.enqueue(new MockResponse().setBody("{\"status\":\"ok\"}"));

        HostResult result = new FilmixHostChecker(context).findAvailableHost().blockingGet();

        assertEquals("http://fx-mirror.lib/", result.getUrl().toString());
        assertTrue(result.isReachable());
        assertTrue(result.isProxied());
        assertEquals("GET http://fx-mirror.lib/healthz.html HTTP/1.1", server.takeRequest().getRequestLine());
    }

    @Test
    public void withoutAutomaticProxyTheSavedHostIsUsedUnchecked() {
        AppConfig.putBoolean(context, "pref_antizapret_auto", false);
        AppConfig.putString(context, "app_url_filmix", "http://saved-host.lib/");
        AppConfig.putString(context, "pref_custom_filmix", "http://fx-mirror.lib/");

        HostResult result = new FilmixHostChecker(context).findAvailableHost().blockingGet();

        assertEquals("http://saved-host.lib/", result.getUrl().toString());
        assertTrue(result.isReachable());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void appHostMapResolvesTheClientsHostsOnlyWithAutomaticProxy() throws Exception {
        AppConfig.putBoolean(context, "APP_CDNS", true);
        AppConfig.putBoolean(context, "pref_dnsoverhttps", false);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("CDNS_fx-cdn.lib", "127.0.0.1").commit();
        server.enqueue(new MockResponse().setBody("{\"status\":\"ok\"}"));

        AppSettings.configureDns(context, true);
        assertEquals("127.0.0.1", CdnConfig.getCdns().get("fx-cdn.lib"));
        HttpUrl url = HttpUrl.parse("http://fx-cdn.lib:" + server.getPort() + "/");
        assertTrue(FilmixClient.checkHealth(context, url, false).blockingFirst().isOK());
        assertEquals("fx-cdn.lib:" + server.getPort(), server.takeRequest().getHeader("Host"));

        AppConfig.putBoolean(context, "pref_antizapret_auto", false);
        AppSettings.configureDns(context, true);
        assertTrue(CdnConfig.getCdns().isEmpty());
    }

    @Test
    public void proxyAndRegionalHostsFollowTheirSettings() {
        AppConfig.putString(context, "app_url_pxy_anizapret", "http://127.0.0.1:3128");
        assertNull(AppSettings.getAntizapretProxy(context));
        AppConfig.putString(context, "app_url_pxy_anizapret", "127.0.0.1:3128");
        assertEquals(3128, ((InetSocketAddress) AppSettings.getAntizapretProxy(context).address()).getPort());

        HttpUrl fallback = HttpUrl.parse("http://default.lib/");
        assertEquals(fallback, AppSettings.selectUrl(context, fallback, "site", "site_pxy"));
        AppConfig.putString(context, "app_url_site", "http://site.lib/");
        AppConfig.putString(context, "app_url_site_pxy", "http://site-pxy.lib/");
        assertEquals("http://site.lib/", AppSettings.selectUrl(context, fallback, "site", "site_pxy").toString());
        // Only in Russia, and only with the automatic proxy on, the proxied host is taken
        AppConfig.putString(context, "country_code", "RU");
        assertEquals("http://site-pxy.lib/", AppSettings.selectUrl(context, fallback, "site", "site_pxy").toString());
        AppConfig.putBoolean(context, "pref_antizapret_auto", false);
        assertEquals("http://site.lib/", AppSettings.selectUrl(context, fallback, "site", "site_pxy").toString());
    }
}
