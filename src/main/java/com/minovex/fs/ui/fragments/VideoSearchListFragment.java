/*
 * Adds a video-search flow on top of the base list. Loading starts only after the user accepts a
 * dialog, and that choice is stored through AppConfig. Items from createSearchSource are collected
 * into two-second batches and added on the main thread, and on completion scheduleAdapterReady
 * passes control to attachAdapter. attachAdapter then either runs the createFirstSearch search or
 * shows the footer, and once nothing is loading it hides the loading row, sets the error view and
 * scrolls. No state is saved or restored, so the adapter always starts empty. Both searches share
 * one CompositeDisposable, which is cleared before each new search and on destroy, and both are
 * also bound to DESTROY.
 */
package com.minovex.fs.ui.fragments;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.minovex.fs.entities.Season;
import com.minovex.fs.util.AppSettings;
import com.peldavel.conf.AppConfig;
import com.trello.rxlifecycle3.android.FragmentEvent;

import dkc.video.beta_vbox.R;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.SeasonTranslation;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class VideoSearchListFragment<T> extends BaseListFragment2<T> {

    /**
     * Shared by both searches. Each start clears it, so only one search feeds the adapter at a
     * time. clear() rather than dispose() keeps it usable afterwards.
     */
    protected CompositeDisposable disposables;
    protected SeasonSelectListener seasonListener;
    /**
     * Set when the dialog opens, so later loadData calls on this instance do not reopen it, even
     * after Cancel.
     */
    private boolean searchPromptShown = false;

    public VideoSearchListFragment() {
        disposables = new CompositeDisposable();
    }

    private void showEnableSearchDialog() {
        searchPromptShown = true;
        MaterialDialog md = new MaterialDialog(getActivity(), MaterialDialog.getDEFAULT_BEHAVIOR());
        md.title(R.string.video_search, null);
        // The positive button stores the flag and then loads from the start. Cancel only closes
        // the dialog, so the flag stays false.
        md.positiveButton(R.string.enable_video_searсh, null, dialog -> {
            AppConfig.set(getActivity(), "asked_enable_video_sear\u0441h", Boolean.TRUE);
            loadData(true);
            return null;
        });
        md.negativeButton(R.string.alert_dialog_cancel, null, null);
        md.message(R.string.enable_video_search_msg, null, null);
        md.show();
    }

    protected abstract io.reactivex.Observable<T> createSearchSource();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    protected void attachAdapter() {
        super.attachAdapter();
        if (isSearchEnabled()) {
            if (!hasItems) {
                loading = true;
                startSearch();
            } else {
                adapter.setShowFooter(true);
            }
        }

        if (!loading) {
            showLoading(false);
            View root = getView();
            if (root != null) {
                TextView errorView = (TextView) root.findViewById(R.id.error_view);
                if (errorView != null)
                    errorView.setVisibility(hasItems ? View.GONE : View.VISIBLE);
            }
            scrollToItem(getInitialPosition());
        }
    }

    @Override
    protected void initAdapter(Bundle savedInstanceState) {
        // Ignores saved state and arguments, so the adapter always starts empty and the first
        // display goes through requestListFocus and loadData.
        adapter = createAdapter(new ArrayList<>());
    }

    @Override
    protected ArrayList<T> loadItemsFromBundle(Bundle savedInstanceState) {
        return new ArrayList<>();
    }

    @Override
    protected void loadData(boolean fromStart) {
        // Until the user accepts, the stored flag reads false, so the loading row stays hidden and
        // nothing is loaded.
        if (!AppConfig.get(getActivity(), "asked_enable_video_sear\u0441h", Boolean.FALSE)) {
            if (!searchPromptShown)
                showEnableSearchDialog();
            showLoading(false);
        } else {
            loading = true;
            showLoading(true);
            loadVideos(fromStart);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        addMenuItems(menu, menuInflater);
    }

    @Override
    protected void scrollToItem(int position) {
        // Focus is false when new episodes are sorted first, so the scroll lands exactly on the
        // position instead of one row past it.
        scrollToItemFocused(position, !AppSettings.isSortNewEpisodesFirst(getActivity()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposables != null && !disposables.isDisposed())
            disposables.clear();
    }

    protected View getLoadingRow() {
        View rootView = getView();
        if (rootView == null)
            return null;
        return rootView.findViewById(R.id.loading_row);
    }

    protected Film getCurrentFilm() {
        return getActivity() instanceof FilmDetailsFragment.FilmProvider ? ((FilmDetailsFragment.FilmProvider) getActivity()).getFilm() : null;
    }

    protected io.reactivex.Observable<T> createFirstSearch() {
        return io.reactivex.Observable.empty();
    }

    protected void addMenuItems(final Menu menu, final MenuInflater menuInflater) {
        // The menu is inflated only when there is no parent fragment or the parent is visible. The
        // refresh item's visibility is still set if that item was supplied elsewhere.
        if (getParentFragment() == null || getParentFragment().isVisible())
            menuInflater.inflate(R.menu.videos_menu, menu);
        MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
        if (refreshItem != null)
            refreshItem.setVisible(shouldShowRefresh());
    }

    protected void loadVideos(boolean fromStart) {
        // hasItems is reset so that addItems and attachAdapter judge only the results of this run.
        hasItems = false;
        disposables.clear();
        disposables.add(
                createSearchSource()
                        .buffer(2L, TimeUnit.SECONDS)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .compose(bindUntilEvent(FragmentEvent.DESTROY))
                        .subscribe(list -> {
                            if (list != null)
                                addItems(list);
                        }, throwable -> {
                            Film film = getCurrentFilm();
                            if (film != null)
                                timber.log.Timber.e(throwable, film.getName());
                            onSearchError(throwable);
                        }, () -> scheduleAdapterReady())
        );
    }

    protected void retrySearch() {
        startSearch();
    }

    /**
     * The footer is hidden while this search runs. Both the error path and the completion path end
     * in onSearchComplete, so a failure still finishes with whatever items arrived.
     */
    private void startSearch() {
        adapter.setShowFooter(false);
        disposables.clear();
        loading = true;
        showLoading(true);
        disposables.add(
                createFirstSearch()
                        .buffer(2L, TimeUnit.SECONDS)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .compose(bindUntilEvent(FragmentEvent.DESTROY))
                        .subscribe(list -> {
                            if (list != null)
                                addItems(list);
                        }, throwable -> {
                            Film film = getCurrentFilm();
                            if (film != null)
                                timber.log.Timber.e(throwable, "searchAlterVideos %s", film.getName());
                            onSearchComplete();
                        }, () -> onSearchComplete())
        );
    }

    /**
     * Mirrors the tail of attachAdapter: the error view is shown only when no items arrived, and
     * the list then scrolls to the initial position.
     */
    protected void onSearchComplete() {
        if (recyclerView.getAdapter() == null)
            recyclerView.setAdapter(adapter);
        loading = false;
        showLoading(false);
        View root = getView();
        if (root != null) {
            TextView errorView = (TextView) root.findViewById(R.id.error_view);
            if (errorView != null)
                errorView.setVisibility(hasItems ? View.GONE : View.VISIBLE);
        }
        scrollToItem(getInitialPosition());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                refresh();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected void onSearchError(final Throwable throwable) {
        attachAdapter();
    }


    protected void refresh() {
        // Ignored while a load is running. Otherwise it empties the adapter and reloads from the
        // start, which may show the prompt again.
        if (!loading) {
            if (adapter != null)
                adapter.clearItems();
            loadData(true);
        }
    }

    public void setSeasonListener(SeasonSelectListener listener) {
        this.seasonListener = listener;
    }

    protected void showLoading(boolean show) {
        View loadingView = getLoadingRow();
        if (loadingView != null) {
            if (show)
                ((TextView) loadingView.findViewById(R.id.loading_row_msg)).setText(R.string.video_search);
            loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public boolean shouldShowRefresh() {
        return true;
    }

    @Override
    public void onItemAction(View view, int position, boolean longClick) {
        super.onItemAction(view, position, longClick);
        if (adapter != null && !longClick) {
            if (adapter.getItemViewType(position) == 77) {
                retrySearch();
            } else if (adapter.getItemViewType(position) == 54) {
                ActionListener listener = seasonListener;
                if (listener != null)
                    listener.onActionRequested();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void saveItemsToBundle(Bundle outState) {
        //do nothing
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // If an adapter is already attached when the view is created, the loading row is hidden.
        if (recyclerView.getAdapter() != null)
            showLoading(false);

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.videos_list;
    }

    @Override
    protected int getListViewId() {
        return R.id.videos_list;
    }

    /**
     * The boolean returned by onActionRequested is not read by onItemAction.
     */
    public interface ActionListener {
        boolean onActionRequested();
    }

    public interface SeasonSelectListener extends ActionListener {
        void onSeasonSelected(Season season);

        void onTranslationSelected(SeasonTranslation translation);

        void onTranslationToggled(SeasonTranslation translation, boolean isCheck);
    }
}
