/*
 * Lists the translations available for one season of the current film and lets the user open one,
 * jump to its episodes, or clear its watch history. The season and a preferred source id come in
 * as fragment arguments. initAdapter restores them from saved state before the base class builds
 * the adapter, and onSaveInstanceState writes them back. Both search observables ask
 * AsyncStreamResolver for the season's translations from the resolved source and differ only in
 * the final flag. Taps go to the shared seasonListener, and long-press actions work on the
 * adapter's selected item through a context menu registered on the list.
 */
package com.minovex.fs.ui.fragments;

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
import com.minovex.fs.film.AsyncStreamResolver;
import com.minovex.fs.sources.VideoSources;
import com.minovex.fs.database.WatchHistoryDb;
import com.minovex.fs.ui.adapters.SeasonTranslationAdapter;

import dkc.video.beta_vbox.R;
import dkc.video.services.entities.SeasonTranslation;

import io.reactivex.Observable;

import java.util.ArrayList;

import app.i18n.LocaleHelper;

public class SeasonTranslationsFragment extends VideoSearchListFragment<SeasonTranslation> {

    /**
     * Season number this list covers. A value of 0 means unset, and showEpisodes and
     * onSaveInstanceState skip non-positive values.
     */
    private int season = 0;
    /**
     * Preferred source id for loading. A value of 0 or less makes resolveLastSource fall back to
     * the default source.
     */
    private int lastSource = 0;

    /**
     * Deletes the watch history stored under the translation's id, resets its seen time to 0 and
     * redraws the whole list so the seen marker disappears. A null argument does nothing.
     */
    private void markUnseen(@Nullable SeasonTranslation st) {
        if (st!=null) {
            WatchHistoryDb db = new WatchHistoryDb(getActivity().getApplicationContext());
            db.deleteHistoryByFolder(st.getId());
            st.setSeen(0L);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the stored source when it is positive and the default source id otherwise. For
     * example, lastSource 0 yields VideoSources.getDefaultSourceId, while lastSource 3 yields 3.
     * isSearchEnabled relies on this result being positive.
     */
    private Integer resolveLastSource() {
        if (lastSource > 0) return lastSource;
        return VideoSources.getDefaultSourceId(getActivity());
    }

    public static SeasonTranslationsFragment newInstance(int season) {
        return newInstanceWithSource(season, 0);
    }

    /**
     * Both values go into the argument bundle, which initAdapter reads when there is no saved
     * state. A lastSource of 0 means the default source is used.
     */
    public static SeasonTranslationsFragment newInstanceWithSource(int season, int lastSource) {
        SeasonTranslationsFragment f = new SeasonTranslationsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("season", season);
        bundle.putInt("lastSource", lastSource);
        f.setArguments(bundle);
        return f;
    }

    /**
     * Opens the episode screen at episode 1 of the given season. A season of 0 or less does
     * nothing.
     */
    private void showEpisodes(int season) {
        if (season>0) FSApp.openEpisode(getActivity(), getCurrentFilm(), season, 1);
    }

    /**
     * Asks for confirmation before calling markUnseen, and cancelling or dismissing leaves the
     * history untouched. A null translation shows no dialog.
     */
    private void confirmUnmark(@Nullable final SeasonTranslation st) {
        if (st==null) return;
        AppCompatDialog dialog = new AlertDialog.Builder(getActivity())
            .setTitle(getString(R.string.translation_menu_unmark))
            .setCancelable(true)
            .setPositiveButton(getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    markUnseen(st);
                }
            })
            .setNegativeButton(R.string.alert_dialog_cancel, null)
                .setMessage(R.string.alert_dialog_sure)
                .create();
        dialog.show();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Long-presses on list rows then reach onCreateContextMenu. This is skipped when the base
        // class has no list view.
        if (recyclerView != null) registerForContextMenu(recyclerView);
    }

    @Override
    public void initAdapter(@Nullable Bundle savedInstanceState) {
        // Saved state takes priority over arguments so a recreated fragment keeps its season. Only
        // positive values are saved, so a season of 0 falls back to the argument.
        if (savedInstanceState != null && savedInstanceState.containsKey("season"))
            season = savedInstanceState.getInt("season");
        else season = getArguments().getInt("season");
        if (savedInstanceState != null && savedInstanceState.containsKey("lastSource"))
            lastSource = savedInstanceState.getInt("lastSource");
        else lastSource = getArguments().getInt("lastSource");
        // Runs after both fields are set because buildAdapter and the search sources read season
        // and lastSource.
        super.initAdapter(savedInstanceState);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (isAdded()) {
            // The selected position is the long-pressed row. When no item is there, the menu id
            // passes to the base class unhandled.
            SeasonTranslation fi = adapter.getItemAt(adapter.getSelectedPosition());
            if (fi != null) {
                int menuItemIndex = item.getItemId();
                if (menuItemIndex == R.id.menu_refresh) {
                    refresh();
                    return true;
                }

                if (menuItemIndex == R.id.season_menu_episodes_info) {
                    showEpisodes(fi.getSeason());
                    return true;
                }

                if (menuItemIndex == R.id.translation_menu_unmark) {
                    confirmUnmark(fi);
                    return true;
                }
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected Observable<SeasonTranslation> createSearchSource() {
        return new AsyncStreamResolver(getActivity().getApplicationContext()).loadTranslations(getCurrentFilm(), season, resolveLastSource(), false);
    }

    @Override
    protected Observable<SeasonTranslation> createFirstSearch() {
        return new AsyncStreamResolver(getActivity().getApplicationContext()).loadTranslations(getCurrentFilm(), season, resolveLastSource(), true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Zero values are not written, which lets initAdapter fall back to the arguments on
        // restore.
        if (season > 0) outState.putInt("season", season);
        if (lastSource > 0) outState.putInt("lastSource", lastSource);
    }

    @Override
    protected SeasonTranslationAdapter<SeasonTranslation> buildAdapter(ArrayList<SeasonTranslation> items) {
        // Gets the locale's language index from LocaleHelper, and the query text is the formatted
        // season label. For example, season 2 fills the season_num string with 2.
        SeasonTranslationAdapter<SeasonTranslation> mAdapter = new SeasonTranslationAdapter(items, LocaleHelper.getLangIndex(getActivity()));
        mAdapter.setQuery(String.format(getString(R.string.season_num), season));
        return mAdapter;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The adapter may not exist yet, and without it there is no selected item to describe.
        if (adapter==null) return;
        SeasonTranslation st = adapter.getItemAt(adapter.getSelectedPosition());
        if (st != null) {
            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(R.menu.translation_menu, menu);

            MenuItem showEpisodesItem = menu.findItem(R.id.season_menu_episodes_info);
            if (showEpisodesItem != null) {
                showEpisodesItem.setVisible(true);
            }

            // unmarking only makes sense for translations that were watched
            MenuItem unmarkItem = menu.findItem(R.id.translation_menu_unmark);
            if (unmarkItem != null) {
                // Hidden when the translation is not marked seen.
                unmarkItem.setVisible(st.isSeen());
            }

            // The header joins the translation title and the formatted season, for example a
            // title, then " / ", then the label for season 3.
            menu.setHeaderTitle(st.getTitle() + " / " + String.format(getString(R.string.season_num), st.getSeason()));
        }
    }

    @Override
    protected void onItemClicked(SeasonTranslation item, int position) {
        // Selection is delegated to the listener. In ShowContainerFragment this replaces the list
        // with the translation's episodes.
        if (seasonListener != null) seasonListener.onTranslationSelected(item);
    }

    @Override
    protected boolean isSearchEnabled() {
        // Search is enabled only when a positive source id resolves, either from lastSource or
        // from the default.
        return resolveLastSource() > 0;
    }
}
