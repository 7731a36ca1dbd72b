package com.minovex.fs.ui.activities;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.minovex.fs.AppReset;
import com.minovex.fs.ui.fragments.EpisodesFragment;
import com.peldavel.conf.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ProxySelector;

import app.settings.AppSettings;
import dkc.video.beta_vbox.R;
import dkc.video.services.hdrezka.HdrezkaApi;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A series' episode played from the film screen: the position the player hands back to the
 * screen is stored and sent with the next play, also when playback goes on after the pre-roll ad.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerResultTest {
    private static final String PAGE = "<html><head><meta property=\"og:url\" content=\"%s\"></head><body><div class=\"b-post__title\"><h1>Сериал</h1></div><input id=\"post_id\" value=\"77\"/>"
            + "<div class=\"b-post__infotable_left\"><a data-imagelightbox=\"cover\" href=\"/i/77.jpg\">p</a></div>"
            + "<div class=\"b-post__info\"><table class=\"b-post__infotable_right\"><tr><td><a href=\"/year/2020/\">2020</a>"
            + "<span class=\"b-post__info_rates kp\"><a href=\"/help/aHR0cHMlM0ElMkYlMkZ3d3cua2lub3BvaXNrLnJ1JTJGZmlsbSUyRjMyNiUyRg==/\">КП</a></span></td></tr></table></div>"
            + "<div class=\"b-post__lastepisodeout\">2 сезон 3 серия</div>"
            + "<ul id=\"translators-list\"><li class=\"b-translator__item active\" title=\"Дубляж\" data-id=\"77\" data-translator_id=\"56\">Дубляж</li></ul>"
            + "<script>sof.tv.initCDNSeriesEvents(77, 56, 1, 1, false, 'x', false, {});</script></body></html>";
    private static final String EPISODES = "{\"success\":true,\"url\":false,\"episodes\":\"<ul>"
            + "<li class=\\\"b-simple_episode__item\\\" data-season_id=\\\"1\\\" data-episode_id=\\\"1\\\" data-cdn_url=\\\"[720p]http://cdn.test/e1.mp4\\\">1</li>"
            + "<li class=\\\"b-simple_episode__item\\\" data-season_id=\\\"1\\\" data-episode_id=\\\"2\\\" data-cdn_url=\\\"[720p]http://cdn.test/e2.mp4\\\">2</li></ul>\"}";

    private MockWebServer server;
    private ProxySelector defaultProxy;

    @Before
    public void setUp() throws Exception {
        AppReset.dropHttpCache();
        defaultProxy = ProxySelector.getDefault();
        ProxySelector.setDefault(SearchActivityTest.localOnly());
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/ajax/get_cdn_series/"))
                    return new MockResponse().setBody(EPISODES);
                if (request.getPath().startsWith("/series/drama/77-show.html"))
                    return new MockResponse().setBody(String.format(PAGE, server.url("/series/drama/77-show.html")));
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        androidx.work.testing.WorkManagerTestInitHelper.initializeTestWorkManager(app);
        AppConfig.putString(app, "HDREZKA_WS", server.url("/").toString());
        AppConfig.putString(app, "default_catalog", "1");
        AppConfig.putBoolean(app, "pref_dnsoverhttps", false);
        AppConfig.putBoolean(app, "asked_enable_video_sear\u0441h", true);
        for (Integer id : com.minovex.fs.sources.VideoSources.getAllSourceIds())
            AppConfig.putBoolean(app, "SRC_ACTIVE_" + id, id == 40);
        HdrezkaApi.init(app);
        AppSettings.configureDns(app, true);
        // MX Player is installed and chosen
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen"));
        AppConfig.putString(app, "default_player", "222");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        ProxySelector.setDefault(defaultProxy);
        AppReset.reset();
    }

    private Fragment openInner(FilmActivity activity, int position) throws InterruptedException {
        Fragment show = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f.getChildFragmentManager().findFragmentByTag("video_fragment_inner") != null) show = f;
        Fragment inner = show.getChildFragmentManager().findFragmentByTag("video_fragment_inner");
        RecyclerView rv = inner.getView().findViewById(R.id.videos_list);
        FilmActivityTest.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > position);
        rv.measure(1000, 2000);
        rv.layout(0, 0, 1000, 2000);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return show.getChildFragmentManager().findFragmentByTag("video_fragment_inner");
    }

    private Intent nextStarted(FilmActivity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        FilmActivityTest.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void returnedPositionIsStoredAndSentWithTheNextPlay() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilmActivity.class);
        intent.putExtra("itemUrl", server.url("/series/drama/77-show.html").toString());
        FilmActivity activity = Robolectric.buildActivity(FilmActivity.class, intent).setup().get();
        FilmActivityTest.waitFor(() -> activity.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        ((ViewPager) activity.findViewById(R.id.awesomepager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // the last season, its translation, then its first episode
        openInner(activity, 1);
        assertTrue(openInner(activity, 1) instanceof EpisodesFragment);
        openInner(activity, 1);
        Intent player = nextStarted(activity);
        assertEquals("com.mxtech.videoplayer.ad", player.getComponent().getPackageName());
        assertEquals(-1, player.getIntExtra("position", -1));

        // MX hands back where the user stopped (kept less one minute)
        shadowOf(activity).receiveResult(player, Activity.RESULT_OK,
                new Intent().setData(player.getData()).putExtra("position", 150000).putExtra("duration", 3600000));
        openInner(activity, 1);
        assertEquals(90000, nextStarted(activity).getIntExtra("position", -1));

        // the pre-roll ad returns: the episode plays on, from the stored position
        shadowOf(activity).callOnActivityResult(26517, Activity.RESULT_OK, null);
        assertEquals(90000, nextStarted(activity).getIntExtra("position", -1));
    }
}
