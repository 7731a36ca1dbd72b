/*
 * Shows the episodes for one play-history entry. initAdapter restores the entry from saved state
 * or from the "historyItem" argument. When the list is asked for focus and has no adapter yet,
 * loadSeasonTranslation fetches the translations for the entry's film, season and source. The one
 * whose id matches the entry's folder id becomes the current translation, and showTranslation sets
 * the adapter header and query and loads the videos. The loading, hasItems and translation state
 * is shared with the superclass.
 */
package com.minovex.fs.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;

import com.minovex.fs.entities.PlayHistoryItem;
import com.minovex.fs.film.AsyncStreamResolver;
import com.minovex.fs.sources.VideoSources;
import com.minovex.fs.ui.adapters.VideoSectionAdapter;
import com.trello.rxlifecycle3.android.FragmentEvent;

import dkc.video.services.entities.Film;
import dkc.video.services.entities.SeasonTranslation;

import io.reactivex.disposables.CompositeDisposable;

public class PlayHistoryFragment extends EpisodesFragment {

    private PlayHistoryItem historyItem;
    private CompositeDisposable translationDisposables = new CompositeDisposable();

    /**
     * The item is stored under "historyItem", the key initAdapter and onSaveInstanceState use.
     */
    public static PlayHistoryFragment newInstance(PlayHistoryItem historyItem) {
        PlayHistoryFragment f = new PlayHistoryFragment();
        Bundle b = new Bundle();
        b.putSerializable("historyItem", historyItem);
        f.setArguments(b);
        return f;
    }

    private void applyTranslation(SeasonTranslation translation) {
        // Only the first match is kept, since later ones are ignored once this.translation is set.
        // Ids match case-insensitively, so folder "ab" matches translation id "AB". An empty
        // folder id matches nothing.
        if (this.translation == null && getHistoryItem() != null && translation != null && !TextUtils.isEmpty(getHistoryItem().getFolderId()) && getHistoryItem().getFolderId().equalsIgnoreCase(translation.getId()))
            showTranslation(this.translation = translation);
    }

    /**
     * Runs on completion and on error. The spinner is cleared only when no translation matched,
     * and with no items the season listener is asked to act.
     */
    private void hideLoading() {
        if (translation == null) {
            loading = false;
            showLoading(false);
        }
        if (!hasItems) {
            if (seasonListener != null)
                seasonListener.onActionRequested();
        }
    }

    private void showTranslation(SeasonTranslation translation) {
        if (translation == null)
            return;
        // The translation title becomes the adapter query, and for a VideoSectionAdapter it also
        // sets the header and season number before videos load.
        adapter.setQuery(translation.getTitle());
        if (adapter instanceof VideoSectionAdapter) {
            ((VideoSectionAdapter) adapter).setHeader(VideoSources.getTranslationTitle(getContext(), translation));
            ((VideoSectionAdapter) adapter).setSeasonNum(translation.getSeason());
        }
        loadVideos(false);
    }

    public PlayHistoryItem getHistoryItem() {
        return historyItem;
    }

    @Override
    public void requestListFocus() {
        if (recyclerView != null) {
            // Focus is posted so it runs after pending layout. Loading starts only when idle with
            // no adapter attached, and an already found translation is shown again instead of
            // being fetched.
            recyclerView.post(() -> recyclerView.requestFocus());
            if (!loading && recyclerView.getAdapter() == null) {
                if (translation == null)
                    loadSeasonTranslation();
                else
                    showTranslation(translation);
            }
        }
    }

    protected void loadSeasonTranslation() {
        // Does nothing without a current film.
        if (getCurrentFilm() == null)
            return;
        loading = true;
        showLoading(true);
        // Cancels any earlier lookup so only one fills the translation.
        translationDisposables.clear();
        translationDisposables.add(new AsyncStreamResolver(getActivity())
                .loadTranslations(getCurrentFilm(), getHistoryItem().getSeason(), getHistoryItem().getSource(), false)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(t -> {
                    if (t != null) {
                        applyTranslation(t);
                    }
                }, error -> {
                    Film film = getCurrentFilm();
                    if (film != null)
                        timber.log.Timber.e(error, film.getName());
                    hideLoading();
                }, this::hideLoading));
    }

    @Override
    public void initAdapter(Bundle savedInstanceState) {
        // Saved state is preferred. The entry is assigned before super.initAdapter runs, so it is
        // already set during that call.
        if (savedInstanceState != null && savedInstanceState.containsKey("historyItem"))
            historyItem = (PlayHistoryItem) savedInstanceState.getSerializable("historyItem");
        else
            historyItem = (PlayHistoryItem) getArguments().getSerializable("historyItem");
        super.initAdapter(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a lookup still running when the fragment is destroyed.
        translationDisposables.clear();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (getHistoryItem() != null)
            outState.putSerializable("historyItem", getHistoryItem());
    }
}
