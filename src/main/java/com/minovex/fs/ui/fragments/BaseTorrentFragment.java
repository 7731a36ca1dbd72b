/*
 * Shows torrent results in a sectioned list and lets the user open, share or copy them, sort them
 * and filter them. Subclasses supply the torrent stream, and loadVideos collects its lists in
 * two-second batches before adding them to the adapter. A click or item context action goes
 * through processVideoUrl. It sends entries that hold a torrent URL or an http magnet through
 * resolveDirectUrl first, so TorrentLauncher can resolve them off the main thread, and passes
 * other magnets straight to handleVideoAction. The sort key is saved in AppSettings and pushed
 * into the adapter, while the shared Filters instance drives the filter label, the menu icon tint
 * and reloads.
 */
package com.minovex.fs.ui.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.minovex.fs.ui.adapters.SectionedAdapter;
import com.minovex.fs.ui.adapters.TorrentVideoAdapter;
import com.minovex.fs.util.AppSettings;
import com.minovex.fs.util.TorrentLauncher;
import com.minovex.fs.util.UiUtils;
import com.trello.rxlifecycle3.android.FragmentEvent;

import app.i18n.LocaleHelper;
import app.ui.ThemeUtilsKt;
import dkc.video.beta_vbox.R;
import dkc.video.hdbox.torrents.Filters;
import dkc.video.hdbox.ui.dialogs.torrents.TorrentFilterDialogs;
import dkc.video.services.entities.TorrentVideo;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

abstract class BaseTorrentFragment extends VideoSearchListFragment<TorrentVideo> {

    /**
     * Holds at most the latest link resolution, because resolveDirectUrl clears it first and so
     * cancels any earlier resolve still pending.
     */
    private CompositeDisposable resolveDisposables = new CompositeDisposable();

    /**
     * Empties the adapter before loading with refresh false, so the next load fills an empty list.
     */
    private void clearAndReload() {
        if (adapter != null) adapter.clearItems();
        loadData(false);
    }

    /**
     * A null video does nothing, which is also what happens when a failed resolve hands over a
     * null result.
     */
    private void handleVideoAction(TorrentVideo video, int action) {
        if (video != null) {
            // 104 and 103 share or copy the link, any other action opens the torrent
            if (action != 104 && action != 103)
                openVideo(video);
            else
                TorrentLauncher.shareOrCopy(getActivity(), video, action);
        }
    }

    /**
     * Used after any filter change: reloads the list, updates the label, and invalidates the menu
     * so onPrepareOptionsMenu re-tints the filter icon.
     */
    private void refreshList() {
        clearAndReload();
        updateFiltersLabel();
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Checks the torrent URL first. A non-empty one is always resolved even if a magnet is
     * present. A magnet starting with "http" is resolved too, while a plain "magnet:" link is
     * acted on directly. A video with neither does nothing.
     */
    private void processVideoUrl(TorrentVideo video, int action) {
        if (video == null)
            return;
        if (!TextUtils.isEmpty(video.getTorrentUrl()))
            resolveDirectUrl(video, action);
        else if (!TextUtils.isEmpty(video.getMagnet())) {
            if (video.getMagnet().startsWith("http"))
                resolveDirectUrl(video, action);
            else
                handleVideoAction(video, action);
        }
    }

    private void showFilterDialog() {
        // The callback has to return a value, so it returns null; only the changed flag matters,
        // and an unchanged dialog triggers no reload.
        TorrentFilterDialogs.showFilterDialog(getActivity(), changed -> {
            if (changed)
                refreshList();
            return null;
        });
    }

    private void resetFilters() {
        Filters.Companion.getInstance().reset(getActivity());
        refreshList();
    }

    /**
     * Reloads the shared filter state before reading isActive, so the label matches the latest
     * saved filters. It returns early before the view exists or when the layout has no filter
     * line.
     */
    private void updateFiltersLabel() {
        Filters.Companion filters = Filters.Companion;
        filters.getInstance().load(getContext());
        boolean show = filters.getInstance().isActive();
        View root = getView();
        if (root == null) return;
        View iv = root.findViewById(R.id.filters_label_line);
        if (iv == null)
            return;
        // Registering the line lets onCreateContextMenu give it the filter edit and reset menu
        // instead of the item menu.
        registerForContextMenu(iv);
        if (show) {
            ImageView ivList = iv.findViewById(R.id.list_image);
            ivList.setImageResource(R.drawable.ic_baseline_tune_24);

            TextView tv = iv.findViewById(R.id.title);
            tv.setText(getString(R.string.tFiltersInfo, filters.getInstance().getSummary()));

            ImageView imageViewContextMenu = iv.findViewById(R.id.imageViewContextMenu);
            if (imageViewContextMenu != null) {
                if (AppSettings.isTvUiMode(imageViewContextMenu.getContext()))
                    imageViewContextMenu.setFocusable(false);
                // The overflow icon opens the same context menu as a long press on the filter
                // line.
                imageViewContextMenu.setOnClickListener(v -> v.showContextMenu());
            }
        }
        // Inner views are only filled when a filter is active; otherwise the whole line is hidden
        // with GONE.
        iv.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Saves the key, invalidates the menu so the checked sort item moves, then re-sorts the
     * current items if the adapter is a TorrentVideoAdapter.
     */
    private void applySort(String value) {
        AppSettings.setTorrentsSort(getActivity(), value);
        getActivity().invalidateOptionsMenu();
        if (adapter != null && adapter instanceof TorrentVideoAdapter)
            ((TorrentVideoAdapter) adapter).setSortKey(value);
    }

    @Override
    protected SectionedAdapter<TorrentVideo> buildAdapter(ArrayList<TorrentVideo> data) {
        // The adapter starts with the saved sort key, so the first ordering matches the item
        // onPrepareOptionsMenu checks.
        return new TorrentVideoAdapter(data, LocaleHelper.getLangIndex(getActivity()), AppSettings.getTorrentsSort(getActivity()));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads filters before the menu and label read isActive.
        Filters.Companion.getInstance().load(getContext());
        setHasOptionsMenu(true);
        // Enables long-press context menus on list items, handled in onCreateContextMenu.
        if (recyclerView != null)
            registerForContextMenu(recyclerView);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.torrents_filters_menu_edit) {
            showFilterDialog();
            return true;
        } else if (id == R.id.torrents_filters_menu_reset) {
            resetFilters();
            return true;
        } else if (getUserVisibleHint()) {
            // The target item is the adapter's selected position, the same one onCreateContextMenu
            // used to build the menu.
            TorrentVideo contextVideo = adapter.getItemAt(adapter.getSelectedPosition());
            if (contextVideo == null)
                return super.onContextItemSelected(item);
            switch (id) {
                case R.id.file_menu_open_torrent:
                    processVideoUrl(contextVideo, 102);
                    return true;
                case R.id.file_menu_unmark_seen:
                    unmarkSeen(contextVideo);
                    return true;
                case R.id.file_menu_open_torrent_info:
                    UiUtils.openUrl(getActivity(), contextVideo.getInfoUrl());
                    return true;
                case R.id.file_menu_shareurl:
                    processVideoUrl(contextVideo, 104);
                    return true;
                case R.id.file_menu_copyurl:
                    processVideoUrl(contextVideo, 103);
                    return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    protected abstract void unmarkSeen(TorrentVideo video);

    protected abstract void openVideo(TorrentVideo video);

    /**
     * Each emitted list is one chunk of results; loadVideos merges the chunks that arrive within
     * each two-second window.
     */
    protected abstract Observable<List<TorrentVideo>> loadTorrents(boolean reload);

    @Override
    protected void loadData(boolean refresh) {
        // Refreshes the filter label before every load, so it stays in step with the filters the
        // load uses.
        updateFiltersLabel();
        super.loadData(refresh);
    }

    @Override
    protected Observable<TorrentVideo> createSearchSource() {
        // Returns no search source, because results arrive through the overridden loadVideos
        // instead.
        return Observable.empty();
    }

    @Override
    protected void addMenuItems(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.torrents_menu, menu);
    }

    @Override
    protected void loadVideos(boolean refresh) {
        // Resets hasItems and cancels any running load, so results from an older load are not
        // appended to the new one.
        hasItems = false;
        disposables.clear();
        disposables.add(
                loadTorrents(refresh)
                        .buffer(2, TimeUnit.SECONDS)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .compose(bindUntilEvent(FragmentEvent.DESTROY))
                        .subscribe(torrentVideos -> {
                                    if (torrentVideos != null) {
                                        ArrayList<TorrentVideo> videos = new ArrayList<>();
                                        for (List<TorrentVideo> items : torrentVideos) {
                                            videos.addAll(items);
                                        }
                                        addItems(videos);
                                    }
                                },
                                this::onSearchError,
                                this::scheduleAdapterReady
                        )
        );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The menu id torrent_sort_leach maps to the key "leech". These keys must match the ones
        // onPrepareOptionsMenu compares against.
        if (id == R.id.torrent_sort_def) {
            applySort("def");
            return true;
        } else if (id == R.id.torrent_sort_size) {
            applySort("size");
            return true;
        } else if (id == R.id.torrent_sort_seed) {
            applySort("seed");
            return true;
        } else if (id == R.id.torrent_sort_leach) {
            applySort("leech");
            return true;
        } else if (id == R.id.torrent_sort_updated) {
            applySort("new");
            return true;
        } else if (id == R.id.menu_refresh_torrents) {
            // Refreshes through the base refresh; the matching control is hidden since
            // shouldShowRefresh returns false.
            refresh();
            return true;
        } else if (id == R.id.menu_filter) {
            showFilterDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The saved key is compared case-insensitively, and a key matching none of the five leaves
        // no sort item checked.
        String sort = AppSettings.getTorrentsSort(getActivity());
        MenuItem item = null;
        if (sort.equalsIgnoreCase("def"))
            item = menu.findItem(R.id.torrent_sort_def);
        else if (sort.equalsIgnoreCase("leech"))
            item = menu.findItem(R.id.torrent_sort_leach);
        else if (sort.equalsIgnoreCase("seed"))
            item = menu.findItem(R.id.torrent_sort_seed);
        else if (sort.equalsIgnoreCase("size"))
            item = menu.findItem(R.id.torrent_sort_size);
        else if (sort.equalsIgnoreCase("new"))
            item = menu.findItem(R.id.torrent_sort_updated);
        if (item != null)
            item.setChecked(true);

        item = menu.findItem(R.id.menu_filter);
        if (item != null) {
            // An active filter tints the icon with the theme's colorSecondary using MULTIPLY,
            // otherwise the tint is cleared; refreshList invalidates the menu so this runs after
            // each change.
            if (Filters.Companion.getInstance().isActive())
                item.getIcon().setColorFilter(ThemeUtilsKt.themeColor(getContext(), R.attr.colorSecondary), PorterDuff.Mode.MULTIPLY);
            else
                item.getIcon().clearColorFilter();
        }
    }

    /**
     * resolveTorrent runs on the io scheduler, and single(video) falls back to the original video
     * when nothing is emitted. On an error, including more than one emitted item, the throwable is
     * logged and finalTorrent is null, so handleVideoAction does nothing. The subscription ends on
     * DESTROY.
     */
    public void resolveDirectUrl(TorrentVideo video, int action) {
        resolveDisposables.clear();
        resolveDisposables.add(
                TorrentLauncher.resolveTorrent(video, getContext().getApplicationContext())
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .single(video)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .compose(bindUntilEvent(FragmentEvent.DESTROY))
                        .subscribe((finalTorrent, throwable) -> {
                            if (throwable != null)
                                timber.log.Timber.e(throwable, "direct url error");
                            handleVideoAction(finalTorrent, action);
                        })
        );
    }

    protected void refreshAdapter() {
        // Notifies only a TorrentVideoAdapter, for callers that changed item state such as the
        // seen mark.
        if (adapter != null && adapter instanceof TorrentVideoAdapter)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The filter line gets its own edit and reset menu and never the item menu.
        if (v.getId() == R.id.filters_label_line) {
            getActivity().getMenuInflater().inflate(R.menu.torrents_filters_menu, menu);
            return;
        }
        if (adapter != null) {
            TorrentVideo contextVideo = adapter.getItemAt(adapter.getSelectedPosition());
            // No menu appears when no item is selected.
            if (contextVideo == null)
                return;
            getActivity().getMenuInflater().inflate(R.menu.torrent_menu, menu);
            MenuItem item = menu.findItem(R.id.file_menu_open_torrent_info);
            if (item != null)
                item.setVisible(!TextUtils.isEmpty(contextVideo.getInfoUrl()));
            menu.setHeaderTitle(contextVideo.getTitle());
            menu.findItem(R.id.file_menu_unmark_seen).setVisible(contextVideo.isSeen());
        }
    }

    @Override
    protected void onItemClicked(TorrentVideo item, int position) {
        // A click does the same as the open-torrent context entry, action 102.
        processVideoUrl(item, 102);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.torrents_list;
    }

    @Override
    public boolean shouldShowRefresh() {
        return false;
    }
}
