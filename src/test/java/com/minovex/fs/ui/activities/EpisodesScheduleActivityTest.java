package com.minovex.fs.ui.activities;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.minovex.fs.AppReset;
import com.minovex.fs.database.WatchHistoryDb;
import com.minovex.fs.ui.adapters.SectionedAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ProxySelector;
import java.net.ServerSocket;

import app.video.network.LocalHttps;
import dkc.video.beta_vbox.R;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.ShowSchedule;
import dkc.video.services.tvdb2.TvdbApiClient;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A show's episode schedule, loaded from TheTVDB (all pages of its episodes, served locally), lists
 * by season: one tab a season, specials (season 0) left out, seen marks from the watch history.
 */
@RunWith(RobolectricTestRunner.class)
public class EpisodesScheduleActivityTest {
    private MockWebServer server;
    private ServerSocket tunnel;
    private ProxySelector defaultProxy;

    @Before
    public void setUp() throws Exception {
        androidx.work.testing.WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication());
        defaultProxy = ProxySelector.getDefault();
        server = LocalHttps.start("api.thetvdb.com");
        server.setDispatcher(ExtItemsActivityTest.tvdb());
        tunnel = ExtItemsActivityTest.startTunnel();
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

    private EpisodesScheduleActivity open(Film film) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EpisodesScheduleActivity.class);
        intent.putExtra("item", film);
        EpisodesScheduleActivity activity = Robolectric.buildActivity(EpisodesScheduleActivity.class, intent).setup().get();
        FilmActivityTest.waitFor(() -> activity.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        return activity;
    }

    @Test
    public void scheduleListsBySeason() throws Exception {
        Film film = ExtItemsActivityTest.storedShow();
        new WatchHistoryDb(RuntimeEnvironment.getApplication()).updateEpisodeWatch(film, 1, 2, true);

        EpisodesScheduleActivity activity = open(film);

        assertEquals(View.GONE, activity.findViewById(R.id.error_view).getVisibility());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Season 1", tabs.getTabAt(0).getText().toString());
        assertEquals("Season 2", tabs.getTabAt(1).getText().toString());
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.awesomepager)).getCurrentItem());
        RecyclerView list = activity.findViewById(R.id.episodes_list);
        SectionedAdapter<ShowSchedule.Episode> adapter = (SectionedAdapter<ShowSchedule.Episode>) list.getAdapter();
        FilmActivityTest.waitFor(() -> adapter.getItemAt(1) != null);
        assertEquals("Пилот", adapter.getItemAt(0).getTitle());
        assertFalse(adapter.getItemAt(0).isSeen());
        assertEquals("Cat's in the Bag", adapter.getItemAt(1).getTitle());
        assertTrue(adapter.getItemAt(1).isSeen());
    }

    /** A tapped episode opens its details, loaded as its season from TheTVDB. */
    @Test
    public void tappedEpisodeShowsItsDetails() throws Exception {
        EpisodesScheduleActivity activity = open(ExtItemsActivityTest.storedShow());
        RecyclerView list = activity.findViewById(R.id.episodes_list);
        FilmActivityTest.waitFor(() -> list.getAdapter().getItemCount() >= 2);
        list.measure(1000, 1000);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent started = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(EpisodeActivity.class.getName(), started.getComponent().getClassName());

        EpisodeActivity episode = Robolectric.buildActivity(EpisodeActivity.class, started).setup().get();
        FilmActivityTest.waitFor(() -> episode.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        ViewPager pager = episode.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        View page = pager.findViewWithTag("5002");
        assertEquals("Episode 2, season 1", ((android.widget.TextView) page.findViewById(R.id.episodeNum)).getText().toString());
    }

    /** TheTVDB has no episodes for the show and no other source has a schedule: the error view shows. */
    @Test
    public void showWithoutEpisodesShowsTheError() throws Exception {
        Film film = ExtItemsActivityTest.storedShow();
        new com.minovex.fs.database.FilmRefStore(RuntimeEnvironment.getApplication()).setTvdbId(film, "404");
        EpisodesScheduleActivity activity = open(film);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_view).getVisibility());
        assertEquals(0, ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount());
    }
}
