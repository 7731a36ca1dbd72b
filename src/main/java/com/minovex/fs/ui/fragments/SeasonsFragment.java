/*
 * Builds the list of the current film's seasons, numbered 1 to seasonsCount, and flags each one
 * with whether the watch history holds episodes for it. initAdapter takes the count from saved
 * state or the arguments before the base class builds the adapter and subscribes to
 * createSearchSource. Taps pass the season to the shared seasonListener. The context menu opens a
 * season's episodes or, after confirmation, clears its watched episodes. getInitialPosition picks
 * the starting row from the seen flags and the newest-first sort setting.
 */
package com.minovex.fs.ui.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import com.minovex.fs.FSApp;
import com.minovex.fs.database.WatchHistoryDb;
import com.minovex.fs.entities.Season;
import com.minovex.fs.ui.adapters.SeasonListAdapter;
import com.minovex.fs.util.AppSettings;

import dkc.video.beta_vbox.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;

public class SeasonsFragment extends VideoSearchListFragment<Season> {

    /**
     * Number of seasons to list. A count of 0 gives an empty list and is not written to saved
     * state.
     */
    private int seasonsCount = 0;

    public static SeasonsFragment newInstance(int seasons) {
        SeasonsFragment f = new SeasonsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("seasons", seasons);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public boolean shouldShowRefresh() {
        // Refresh is hidden for this list, whose items come from the count and the local watch
        // history.
        return false;
    }

    private void showEpisodes(@Nullable Season season) {
        // Opens the episode screen at episode 1 of that season. A null season does nothing.
        if (season != null) FSApp.openEpisode(getActivity(), getCurrentFilm(), season.seasonNum, 1);
    }

    /**
     * On confirmation, clears the stored episodes for this season of the current film. Cancelling
     * leaves the history alone, and a null season shows no dialog.
     */
    private void confirmUnmarkAll(@Nullable final Season season) {
        if (season==null) return;
        AppCompatDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.season_menu_unmark_all_seen))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WatchHistoryDb db = new WatchHistoryDb(getActivity().getApplicationContext());
                        db.clearEpisodes(getCurrentFilm(), season.seasonNum);
                    }
                })
                .setNegativeButton(R.string.alert_dialog_cancel, null)
                .setMessage(R.string.alert_dialog_sure)
                .create();
        dialog.show();
    }

    // first watched season when newest first, otherwise the last watched one
    @Override
    protected int getInitialPosition() {
        // Example with seen flags on rows 1 and 3: with newest-first on, the loop returns 1 at the
        // first match. Otherwise the loop finishes with pos 3. With no seen rows or no adapter,
        // the result is 0.
        boolean sortNew = AppSettings.isSortNewEpisodesFirst(getActivity());
        int pos = 0;
        if (adapter != null) {
            for (int i=0; i < adapter.getItemCount(); i++) {
                Season season = adapter.getItemAt(i);
                if (season != null && season.hasSeenEpisodes) {
                    if (sortNew) return i;
                    pos = i;
                }
            }
        }
        return pos;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Enables the long-press menu on season rows.
        if (recyclerView != null) registerForContextMenu(recyclerView);
    }

    @Override
    protected void initAdapter(@Nullable Bundle savedInstanceState) {
        // Saved state takes priority over the argument. A count of 0 is never saved, so restoring
        // then falls back to the argument.
        if (savedInstanceState != null && savedInstanceState.containsKey("seasons"))
            seasonsCount = savedInstanceState.getInt("seasons");
        else seasonsCount = getArguments().getInt("seasons");
        super.initAdapter(savedInstanceState);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (isAdded()) {
            // Acts on the long-pressed row. Unknown ids or an empty selection fall through to the
            // base class.
            Season season = adapter.getItemAt(adapter.getSelectedPosition());

            if (season != null) {
                switch (item.getItemId()) {
                    case R.id.season_menu_episodes_info:
                        showEpisodes(season);
                        return true;
                    case R.id.season_menu_unmark_all_seen:
                        confirmUnmarkAll(season);
                        return true;
                }
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected Observable<Season> createSearchSource() {
        final Context ctx = getActivity().getApplicationContext();
        // Runs on each subscription. It emits seasons in ascending order and then completes. Any
        // exception from the history lookup ends the stream with onError instead.
        return Observable.create(new ObservableOnSubscribe<Season>() {
            @Override
            public void subscribe(ObservableEmitter<Season> emitter) throws Exception {
                try {
                    final WatchHistoryDb store = new WatchHistoryDb(ctx);
                    for (int i = 0; i < seasonsCount; i++) {
                        // Season numbers start at 1, so loop index i maps to season i + 1. For
                        // example, seasonsCount 3 emits seasons 1, 2 and 3.
                        final Season season = new Season(i + 1);
                        season.hasSeenEpisodes = store.hasEpisodes(i + 1, getCurrentFilm());
                        emitter.onNext(season);
                    }
                    emitter.onComplete();
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        });
    }

    @Override
    protected SeasonListAdapter buildAdapter(ArrayList<Season> items) {
        // The same newest-first setting is read again by getInitialPosition when it chooses the
        // starting row.
        return new SeasonListAdapter(items, AppSettings.isSortNewEpisodesFirst(getActivity()));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only positive counts are stored, matching the check in initAdapter.
        if (seasonsCount > 0) outState.putInt("seasons", seasonsCount);
    }

    @Override
    protected void onItemClicked(Season item, int position) {
        // The container responds by replacing this list with the chosen season's translations.
        if (item != null && seasonListener != null) seasonListener.onSeasonSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Without an adapter there is no selected season to build a menu for.
        if (adapter==null) return;
        Season season = adapter.getItemAt(adapter.getSelectedPosition());
        if (season != null) {
            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(R.menu.season_menu, menu);

            MenuItem showEpisodesItem = menu.findItem(R.id.season_menu_episodes_info);
            if (showEpisodesItem != null) {
                showEpisodesItem.setVisible(true);
            }

            MenuItem unmarkItem = menu.findItem(R.id.season_menu_unmark_all_seen);
            if (unmarkItem != null) {
                // Unmark-all is shown only for seasons flagged with seen episodes.
                unmarkItem.setVisible(season.hasSeenEpisodes);
            }

            // The header is the formatted season label, for example season 4 fills season_num with
            // 4.
            menu.setHeaderTitle(String.format(getString(R.string.season_num), season.seasonNum));
        }
    }
}
