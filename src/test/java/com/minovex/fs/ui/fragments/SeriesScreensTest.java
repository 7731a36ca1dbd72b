package com.minovex.fs.ui.fragments;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.minovex.fs.LocalOnlyNetwork;
import com.minovex.fs.AppReset;
import com.minovex.fs.ui.activities.EpisodeVideosActivity;
import com.minovex.fs.ui.activities.FilmActivity;
import com.minovex.fs.ui.activities.FilmActivityTest;
import com.peldavel.conf.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.settings.AppSettings;
import dkc.video.beta_vbox.R;
import dkc.video.services.entities.Film;
import dkc.video.services.hdrezka.HdrezkaApi;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A series' videos tab: its seasons, a season's translations from the site (hdrezka, served
 * locally), then a translation's episodes; the position the player hands back is stored and sent
 * with the next play, also when playback goes on after the pre-roll ad.
 */
@RunWith(RobolectricTestRunner.class)
public class SeriesScreensTest {
    @Rule
    public final LocalOnlyNetwork network = new LocalOnlyNetwork();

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

    private String url(String path) {
        return "http://127.0.0.1:" + server.getPort() + path;
    }

    @Before
    public void setUp() throws Exception {
        AppReset.dropHttpCache();
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/ajax/get_cdn_series/"))
                    return new MockResponse().setBody(EPISODES);
                if (request.getPath().startsWith("/series/drama/77-show.html"))
                    return new MockResponse().setBody(String.format(PAGE, url("/series/drama/77-show.html")));
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        androidx.work.testing.WorkManagerTestInitHelper.initializeTestWorkManager(app);
        AppConfig.putString(app, "HDREZKA_WS", url("/"));
        AppConfig.putString(app, "default_catalog", "1");
        AppConfig.putBoolean(app, "pref_dnsoverhttps", false);
        AppConfig.putBoolean(app, "asked_enable_video_sear\u0441h", true);
        // the default sources; Filmix's partner API is served here too (it answers 404)
        AppConfig.putString(app, "app_url_fxpapi", url("/"));
        HdrezkaApi.init(app);
        AppSettings.configureDns(app, true);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        AppReset.reset();
    }

    private static void click(Fragment list, int position) throws InterruptedException {
        RecyclerView rv = list.getView().findViewById(R.id.videos_list);
        FilmActivityTest.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > position);
        rv.measure(1000, 2000);
        rv.layout(0, 0, 1000, 2000);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private FilmActivity activity;
    private ShowContainerFragment show;

    /** Opens the series' videos tab and returns the fragment shown in it. */
    private Fragment openVideosTab() throws InterruptedException {
        Film film = new Film();
        film.setSourceId(40);
        film.setUrl(url("/series/drama/77-show.html"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilmActivity.class);
        intent.putExtra("itemUrl", film.getUrl());
        intent.putExtra("item", film);
        activity = Robolectric.buildActivity(FilmActivity.class, intent).setup().get();
        FilmActivityTest.waitFor(() -> activity.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        ((ViewPager) activity.findViewById(R.id.awesomepager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof ShowContainerFragment) show = (ShowContainerFragment) f;
        return show.getChildFragmentManager().findFragmentByTag("video_fragment_inner");
    }

    @Test
    public void seriesShowsSeasonsThenTranslationsThenEpisodes() throws Exception {
        Fragment inner = openVideosTab();
        assertTrue(inner instanceof SeasonsFragment);
        RecyclerView seasons = inner.getView().findViewById(R.id.videos_list);
        FilmActivityTest.waitFor(() -> seasons.getAdapter() != null && seasons.getAdapter().getItemCount() >= 2);
        assertEquals(2, seasons.getAdapter().getItemCount());

        click(inner, seasons.getAdapter().getItemCount() - 1);
        inner = show.getChildFragmentManager().findFragmentByTag("video_fragment_inner");
        assertTrue(inner instanceof SeasonTranslationsFragment);
        click(inner, 1);
        assertEquals("Дубляж", ((SeasonTranslationsFragment) inner).adapter.getItemAt(1).getTitle());
        inner = show.getChildFragmentManager().findFragmentByTag("video_fragment_inner");
        assertTrue(inner instanceof EpisodesFragment);
        RecyclerView episodes = inner.getView().findViewById(R.id.videos_list);
        FilmActivityTest.waitFor(() -> episodes.getAdapter() != null && episodes.getAdapter().getItemCount() >= 3);
        EpisodesFragment episodesList = (EpisodesFragment) inner;
        // with new episodes not first (the default), the oldest comes first
        assertEquals(1, ((dkc.video.services.entities.Episode) episodesList.adapter.getItemAt(1)).getEpisode());
        assertEquals(2, ((dkc.video.services.entities.Episode) episodesList.adapter.getItemAt(2)).getEpisode());

        // an episode's menu opens all its videos
        episodes.findViewHolderForAdapterPosition(2).itemView.performLongClick();
        episodesList.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.file_menu_allvideos));
        Intent videos = shadowOf(activity).getNextStartedActivity();
        assertEquals(EpisodeVideosActivity.class.getName(), videos.getComponent().getClassName());
        EpisodeVideosActivity videosScreen = Robolectric.buildActivity(EpisodeVideosActivity.class, videos).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TranslationVideosFragment list = (TranslationVideosFragment) videosScreen.getSupportFragmentManager().findFragmentById(R.id.detailsContainer);
        RecyclerView rv = list.getView().findViewById(R.id.videos_list);
        FilmActivityTest.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        dkc.video.services.entities.Episode video = (dkc.video.services.entities.Episode) list.adapter.getItemAt(0).getVideo();
        assertEquals(2, video.getEpisode());
        assertTrue(video.getStreams().get(0).getUrl().startsWith("http://cdn.test/e2.mp4"));
    }

    @Test
    public void returnedPositionIsStoredAndSentWithTheNextPlay() throws Exception {
        // MX Player is installed and chosen
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen"));
        AppConfig.putString(app, "default_player", "222");
        // the last season, its translation, then its first episode
        click(openVideosTab(), 1);
        click(show.getChildFragmentManager().findFragmentByTag("video_fragment_inner"), 1);
        Fragment episodes = show.getChildFragmentManager().findFragmentByTag("video_fragment_inner");
        assertTrue(episodes instanceof EpisodesFragment);
        click(episodes, 1);
        Intent player = nextStarted();
        assertEquals("com.mxtech.videoplayer.ad", player.getComponent().getPackageName());
        assertEquals(-1, player.getIntExtra("position", -1));

        // MX hands back where the user stopped (kept less one minute)
        shadowOf(activity).receiveResult(player, Activity.RESULT_OK,
                new Intent().setData(player.getData()).putExtra("position", 150000).putExtra("duration", 3600000));
        click(episodes, 1);
        assertEquals(90000, nextStarted().getIntExtra("position", -1));

        // the pre-roll ad returns: the episode plays on, from the stored position
        shadowOf(activity).callOnActivityResult(26517, Activity.RESULT_OK, null);
        assertEquals(90000, nextStarted().getIntExtra("position", -1));
    }

    private Intent nextStarted() throws InterruptedException {
        Intent[] started = new Intent[1];
        FilmActivityTest.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }
}
