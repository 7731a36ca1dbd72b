/*
 * Lists the episodes of a show schedule and lets the user open an episode, open its video files,
 * or mark it watched or unwatched. The film these episodes belong to comes from the host activity
 * through FilmProvider. Item clicks and the context menu both do nothing of their own when no film
 * is available. The context menu acts on the adapter's selected position, and onCreateContextMenu
 * shows either the mark entry or the unmark entry to match the episode's seen flag. newInstance
 * hands the episode list over in the fragment arguments.
 */
package com.minovex.fs.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.minovex.fs.FSApp;
import com.minovex.fs.data.providers.VideoItemsProvider;
import com.minovex.fs.database.WatchHistoryDb;
import com.minovex.fs.ui.activities.EpisodeVideosActivity;
import com.minovex.fs.ui.adapters.EpisodeListAdapter;
import com.minovex.fs.ui.adapters.SectionedAdapter;
import com.minovex.fs.ui.fragments.FilmDetailsFragment.FilmProvider;

import dkc.video.beta_vbox.R;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.ShowSchedule;

import java.util.ArrayList;

public class ScheduleFragment extends BaseListFragment2<ShowSchedule.Episode> {
    @Override
    protected int getLayoutResId() {
        return R.layout.schedule_layout;
    }

    @Override
    protected int getListViewId() {
        return R.id.episodes_list;
    }

    @Override
    protected void loadData(boolean b) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // Registering the list is what routes a long press to onCreateContextMenu; it is skipped
        // when the base class produced no recycler view.
        if (recyclerView != null) registerForContextMenu(recyclerView);
    }

    @Override
    protected void initAdapter(Bundle savedInstanceState) {
        super.initAdapter(savedInstanceState);
    }

    /**
     * Menu actions apply only when getUserVisibleHint() is true, a film is available and an episode is selected;
     * anything else goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Film m = getFilm();
        if (getUserVisibleHint() && m != null) {
            // The target is the adapter's selected position, the same lookup onCreateContextMenu
            // used; a null episode falls through to the superclass.
            ShowSchedule.Episode e = adapter.getItemAt(adapter.getSelectedPosition());
            if (e != null) {
                switch (item.getItemId()) {
                    case R.id.video_files:
                        openEpisodeVideos(e);
                        return true;
                    case R.id.file_menu_mark_seen:
                        markEpisodeSeen(e, true);
                        return true;
                    case R.id.file_menu_unmark_seen:
                        markEpisodeSeen(e, false);
                        return true;
                    case R.id.file_menu_info:
                        FSApp.openEpisode(getActivity(), m, e.getSeason(), e.getEpisode());
                        return true;
                }
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Writes the flag to the watch history for this season and episode, notifies history
     * listeners, then updates the in-memory episode and redraws the list, so the next long press
     * offers the opposite menu entry. Only reached after getFilm() returned non-null.
     */
    private void markEpisodeSeen(final ShowSchedule.Episode e, boolean seen) {
        WatchHistoryDb s = new WatchHistoryDb(getActivity());
        Film m = getFilm();
        s.updateEpisodeWatch(m, e.getSeason(), e.getEpisode(), seen);
        VideoItemsProvider.notifyHistoryChanged(getActivity());
        // Without this the list would keep showing the old state until its data is reloaded.
        e.setSeen(seen);
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * Null unless getActivity() implements FilmProvider, so every caller must handle a missing film.
     */
    protected Film getFilm() {
        return getActivity() instanceof FilmProvider ? ((FilmProvider) getActivity()).getFilm() : null;
    }

    @Override
    protected SectionedAdapter<ShowSchedule.Episode> buildAdapter(ArrayList<ShowSchedule.Episode> items) {
        return new EpisodeListAdapter(items);
    }

    private void openEpisodeVideos(final ShowSchedule.Episode e) {
        // EpisodeVideosActivity receives the film under "item" plus the season number, episode
        // number and title.
        Intent i = new Intent(getActivity(), EpisodeVideosActivity.class);
        Film m = getFilm();
        i.putExtra("item", m);
        i.putExtra("seasonNum", e.getSeason());
        i.putExtra("episodeNum", e.getEpisode());
        i.putExtra("episodeTitle", e.getTitle());
        getActivity().startActivity(i);
    }

    @Override
    protected void onItemClicked(ShowSchedule.Episode e, int position) {
        Film m = getFilm();
        if (m != null && e != null) {
            FSApp.openEpisode(getActivity(), m, e.getSeason(), e.getEpisode());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        ShowSchedule.Episode f;
        // The menu is inflated only when an episode is selected. Mark and unmark are exclusive: an
        // episode whose isSeen() is true shows only unmark, and the header carries its title.
        if (adapter != null
                && (f = adapter.getItemAt(adapter.getSelectedPosition())) != null) {
            getActivity().getMenuInflater().inflate(R.menu.schedule_menu, menu);
            MenuItem mark = menu.findItem(R.id.file_menu_mark_seen);
            mark.setVisible(!f.isSeen());
            MenuItem unmark = menu.findItem(R.id.file_menu_unmark_seen);
            unmark.setVisible(f.isSeen());
            menu.setHeaderTitle(f.getTitle());
        }
    }

    /**
     * The list is stored as a Serializable under "itemsList" in the arguments, which Android keeps
     * across fragment recreation.
     */
    public static ScheduleFragment newInstance(ArrayList<ShowSchedule.Episode> items) {
        ScheduleFragment f = new ScheduleFragment();
        Bundle b = new Bundle();
        b.putSerializable("itemsList", items);
        f.setArguments(b);
        return f;
    }
}
