package com.minovex.fs.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;

import com.minovex.fs.entities.PlayHistoryItem;
import com.minovex.fs.film.TranslationLoader;
import com.minovex.fs.sources.VideoSources;
import com.minovex.fs.ui.adapters.VideoSectionAdapter;
import com.trello.rxlifecycle3.android.FragmentEvent;

import dkc.video.services.entities.Film;
import dkc.video.services.entities.SeasonTranslation;

import io.reactivex.disposables.a;

public class PlayHistoryFragment extends EpisodesFragment {

    private PlayHistoryItem historyItem;
    private a disposables3 = new a();

    /**
     * The item is stored under "historyItem", the key initAdapter and l1 use.
     */
    public static PlayHistoryFragment newInstance(PlayHistoryItem historyItem) {
        PlayHistoryFragment f = new PlayHistoryFragment();
        Bundle b = new Bundle();
        b.putSerializable("historyItem", historyItem);
        f.Z1(b);
        return f;
    }

    private void applyTranslation(SeasonTranslation translation) {
        // Only the first translation whose id equals the item's folder id (ignoring case) is
        // applied. Later emissions are ignored once one is set.
        if (this.translation == null && getHistoryItem() != null && translation != null && !TextUtils.isEmpty(getHistoryItem().getFolderId()) && getHistoryItem().getFolderId().equalsIgnoreCase(translation.getId()))
            showTranslation(this.translation = translation);
    }

    private void hideLoading() {
        // The listener is called only when nothing was loaded, so the loading state is not left
        // open on an empty result.
        if (getLoadedData() == null) {
            if (seasonListener != null)
                seasonListener.onActionRequested();
        }
    }

    private void showTranslation(SeasonTranslation translation) {
        if (translation == null)
            return;
        adapter.setQuery(translation.getTitle());
        if (adapter instanceof VideoSectionAdapter) {
            ((VideoSectionAdapter) adapter).setHeader(VideoSources.getTranslationTitle(M(), translation));
            ((VideoSectionAdapter) adapter).setSortOrder(translation.getSeason());
        }
        loadVideos(false);
    }

    public PlayHistoryItem getHistoryItem() {
        return historyItem;
    }

    @Override
    public void requestListFocus() {
        if (recyclerView != null) {
            recyclerView.post(() -> recyclerView.requestFocus());
            // Loading starts only when no load is running and no adapter is attached. A
            // translation found earlier is reused instead of being fetched again.
            if (!loading && recyclerView.getAdapter() == null) {
                if (translation == null)
                    loadSeasonTranslation();
                else
                    showTranslation(translation);
            }
        }
    }

    protected void loadSeasonTranslation() {
        if (getCurrentFilm() == null)
            return;
        loading = true;
        showLoading(true);
        disposables3.d();
        // getHistoryItem() is dereferenced here, so this relies on initAdapter having set it.
        disposables3.b(new TranslationLoader(F())
                .loadTranslation(getCurrentFilm(), getHistoryItem().getSeason(), getHistoryItem().getSource(), false)
                .q0(io.reactivex.d0.a.c())
                .Z(io.reactivex.x.b.a.a())
                .o(bindUntilEvent(FragmentEvent.DESTROY))
                .n0(t -> {
                    if (t != null) {
                        applyTranslation(t);
                    }
                }, error -> {
                    // Errors are logged with the film name, then handled like completion.
                    Film film = getCurrentFilm();
                    if (film != null)
                        n.a.a.f(error, film.getName());
                    hideLoading();
                }, this::hideLoading));
    }

    @Override
    public void initAdapter(Bundle savedInstanceState) {
        // The saved state is preferred. Otherwise the item falls back to the arguments written by
        // newInstance.
        if (savedInstanceState != null && savedInstanceState.containsKey("historyItem"))
            historyItem = (PlayHistoryItem) savedInstanceState.getSerializable("historyItem");
        else
            historyItem = (PlayHistoryItem) K().getSerializable("historyItem");
        super.initAdapter(savedInstanceState);
    }

    @Override
    public void U0() {
        super.U0();
        disposables3.d();
    }

    @Override
    public void l1(Bundle outState) {
        super.l1(outState);
        // The item is saved only when present, which matches the containsKey check in initAdapter.
        if (getHistoryItem() != null)
            outState.putSerializable("historyItem", getHistoryItem());
    }
}
