package com.minovex.fs.util;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.minovex.fs.ui.activities.TorrentsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import dkc.video.services.entities.TorrentVideo;
import dkc.video.services.hurtom.HurtomApi;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opening a torrent hands its magnet or .torrent link to a torrent app; a page link is first resolved
 * into the magnet; share and copy give the link; a search opens the torrents screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TorrentLauncherTest {
    private static final String MAGNET = "magnet:?xt=urn:btih:0123456789abcdef0123456789abcdef01234567";
    private Application app;
    private ShadowApplication shadowApp;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
    }

    private void installApp(String scheme, String type) throws Exception {
        ComponentName c = new ComponentName("org.torrent.app", "org.torrent.app.Open");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(c);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        if (type != null) filter.addDataType(type);
        pm.addIntentFilterForActivity(c, filter);
    }

    private static TorrentVideo torrent(String magnet, String torrentUrl) {
        TorrentVideo t = new TorrentVideo();
        t.setTitle("Dune 1080p");
        t.setMagnet(magnet);
        t.setTorrentUrl(torrentUrl);
        t.setSourceId(35);
        return t;
    }

    @Test
    public void magnetIsHandedToTheTorrentApp() throws Exception {
        installApp("magnet", null);
        TorrentVideo t = torrent(MAGNET, "http://t.test/1.torrent");

        TorrentLauncher.openTorrent(app, t, null);

        Intent started = shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(MAGNET, started.getDataString());
        assertEquals("Dune 1080p", started.getStringExtra("title"));
        assertTrue(t.getSeen() > 0);
    }

    @Test
    public void torrentFileIsOpenedUntypedWhenNoAppTakesTheType() throws Exception {
        installApp("http", null);
        TorrentVideo t = torrent(null, "http://t.test/1.torrent");

        TorrentLauncher.openTorrent(app, t, null);

        Intent started = shadowApp.getNextStartedActivity();
        assertEquals("http://t.test/1.torrent", started.getDataString());
        assertNull(started.getType());
    }

    @Test
    public void withoutTorrentAppOrValidLinkAToastTells() {
        TorrentLauncher.openTorrent(app, torrent(MAGNET, null), null);
        assertEquals(app.getString(dkc.video.beta_vbox.R.string.no_torrent_app_msg), ShadowToast.getTextOfLatestToast());

        TorrentLauncher.openTorrent(app, torrent("http://t.test/page", null), null);
        assertEquals(app.getString(dkc.video.beta_vbox.R.string.no_torrent_url_invalid_msg), ShadowToast.getTextOfLatestToast());
        assertNull(shadowApp.getNextStartedActivity());
    }

    @Test
    public void pageLinkIsResolvedIntoTheMagnet() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setResponseCode(302).addHeader("Location", MAGNET));
        server.start();
        try {
            TorrentVideo t = torrent(server.url("/magnet/5").toString(), null);

            TorrentVideo resolved = TorrentLauncher.resolveTorrent(t, app).blockingFirst();

            assertEquals(MAGNET, resolved.getMagnet());
            assertEquals("/magnet/5", server.takeRequest().getPath());
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void hurtomTopicGivesTheMagnetOfItsTorrentFile() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        String hurtomUrl = HurtomApi.defaultUrl;
        HurtomApi.defaultUrl = server.url("/").toString();
        server.enqueue(new MockResponse().setBody("<html>\n<table class=\"btTbl\"><tr><td>"
                + "<a href=\"download.php?id=9\">Download</a></td></tr></table>\n</html>"));
        server.enqueue(new MockResponse().setBody(new Buffer().writeUtf8(
                "d8:announce9:http://tr4:infod6:lengthi1e4:name4:Show12:piece lengthi1e6:pieces0:ee")));
        try {
            TorrentVideo t = torrent(server.url("/t777").toString(), null);
            t.setId("777");
            t.setSourceId(33);

            TorrentVideo resolved = TorrentLauncher.resolveTorrent(t, app).blockingFirst();

            assertTrue(resolved.getMagnet(), resolved.getMagnet().matches("magnet:\\?xt=urn:btih:[0-9a-f]{40}&dn=Show"));
            assertEquals("/t777", server.takeRequest().getPath());
            assertEquals("/download.php?id=9", server.takeRequest().getPath());
        } finally {
            HurtomApi.defaultUrl = hurtomUrl;
            server.shutdown();
        }
    }

    @Test
    public void copyAndShareGiveTheMagnet() {
        TorrentVideo t = torrent(MAGNET, "http://t.test/1.torrent");

        TorrentLauncher.shareOrCopy(app, t, 103);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(MAGNET, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        IntentFilter chooserFilter = new IntentFilter(Intent.ACTION_CHOOSER);
        chooserFilter.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName chooserActivity = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chooserActivity);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chooserActivity, chooserFilter);
        TorrentLauncher.shareOrCopy(app, t, 104);
        Intent chooser = shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(MAGNET, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void searchOpensTheTorrentsScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TorrentLauncher.openSearch(activity, "Dune");

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(app, TorrentsActivity.class), started.getComponent());
        assertEquals(Intent.ACTION_SEARCH, started.getAction());
        assertEquals("Dune", started.getStringExtra("query"));
    }
}
