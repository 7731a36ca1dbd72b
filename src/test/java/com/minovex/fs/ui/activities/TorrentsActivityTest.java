package com.minovex.fs.ui.activities;

import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.minovex.fs.AppReset;
import com.minovex.fs.util.TorrentLauncher;
import com.peldavel.conf.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dkc.video.hdbox.torrents.Filters;
import dkc.video.beta_vbox.R;
import dkc.video.services.hurtom.HurtomApi;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A torrent search opened with a query (as the search screens open it) lists what the trackers
 * (hurtom, served locally) find.
 */
@RunWith(RobolectricTestRunner.class)
public class TorrentsActivityTest {
    private final String hurtomUrl = HurtomApi.defaultUrl;
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        HurtomApi.defaultUrl = hurtomUrl;
        server.shutdown();
        AppReset.reset();
    }

    @Test
    public void queryListsFoundTorrents() throws Exception {
        server.enqueue(new MockResponse().setBody("<html><body><form><table class=\"forumline\">"
                + "<tr class=\"prow1\"><td><a href=\"tracker.php?f=16\">Фільми</a></td>"
                + "<td><span class=\"topictitle\"><a href=\"t777\">Dune (2021) 1080p</a></span></td>"
                + "<td class=\"gensmall\">4.2 GB</td><td class=\"seedmed\">12</td><td class=\"leechmed\">3</td>"
                + "<td class=\"gensmall\">2021-10-01</td></tr></table></form></body></html>"));
        server.start();
        HurtomApi.defaultUrl = server.url("/").toString();
        Application app = RuntimeEnvironment.getApplication();
        for (int id : new int[]{31, 32, 34, 36, 37, 38, 39, 41})
            AppConfig.putBoolean(app, "SRC_ACTIVE_" + id, false);
        AppConfig.putBoolean(app, "enable_hurtom_torr", true);
        AppConfig.putBoolean(app, "asked_enable_video_sear\u0441h", true);
        Filters.Companion.getSettings().reset(app);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).get();
        TorrentLauncher.openSearch(home, "Dune");
        Intent search = shadowOf(home).getNextStartedActivity();

        TorrentsActivity activity = Robolectric.buildActivity(TorrentsActivity.class, search).setup().get();

        RecyclerView list = activity.findViewById(R.id.videos_list);
        FilmActivityTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals(1, server.getRequestCount());
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
