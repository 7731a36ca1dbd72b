package com.minovex.fs.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.minovex.fs.FSApp;
import com.minovex.fs.io.LoaderResult;
import com.minovex.fs.ui.adapters.EndlessScrollListener;
import com.minovex.fs.ui.adapters.FilmListPresenter;
import com.minovex.fs.util.AppSettings;
import com.minovex.fs.util.ListLayoutUtils;

import dkc.video.beta_vbox.R;
import dkc.video.hdbox.ui.rx.RxFragment;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.FilmsPageable;
import dkc.video.services.entities.ItemsResponse;

import java.util.ArrayList;

/**
 * Film list over the AbsListView android.R.id.list. Subclasses that hand the list their own
 * adapter fill it themselves; otherwise the list shows the presenter, filled page by page from the
 * loader that onCreateLoader returns, the next page being asked for near the end of the list.
 */
public abstract class BaseListFragment extends RxFragment implements EndlessScrollListener.OnLoadMoreListener {
    private static final int LOADER_ID = 34155;

    protected FilmListPresenter presenter;
    private AbsListView listView;
    private EndlessScrollListener scrollListener;
    /**
     * Zero-based: loaders get getCurrentPage() + 1.
     */
    private int currentPage = 0;

    private final LoaderManager.LoaderCallbacks<LoaderResult<ItemsResponse<Film>>> loaderCallbacks =
            new LoaderManager.LoaderCallbacks<LoaderResult<ItemsResponse<Film>>>() {
                @Override
                public Loader<LoaderResult<ItemsResponse<Film>>> onCreateLoader(int id, Bundle args) {
                    return BaseListFragment.this.onCreateLoader(id, args);
                }

                @Override
                public void onLoadFinished(Loader<LoaderResult<ItemsResponse<Film>>> loader, LoaderResult<ItemsResponse<Film>> result) {
                    ItemsResponse<Film> items = result != null ? result.getData() : null;
                    if (items != null) {
                        // A copy, so later pages are not added into the loader's cached result.
                        if (currentPage == 0)
                            presenter.setItems(new ArrayList<>(items.getItems()));
                        else
                            presenter.addItems(items.getItems());
                        presenter.notifyDataSetChanged();
                    } else {
                        items = new ItemsResponse<>();
                    }
                    scrollListener.setCurrentPage(currentPage);
                    scrollListener.setEnabled(items instanceof FilmsPageable && ((FilmsPageable) items).getHasNextPage());
                    showList();
                    // 201 marks a result replayed from the loader's cache
                    onItemsLoaded(items, result != null && result.getStatus() == 201);
                }

                @Override
                public void onLoaderReset(Loader<LoaderResult<ItemsResponse<Film>>> loader) {
                }
            };

    /**
     * Lists that load through this class return the loader for page getCurrentPage() + 1.
     */
    public Loader onCreateLoader(int id, Bundle args) {
        return null;
    }

    protected void onItemsLoaded(ItemsResponse<Film> result, boolean fromCache) {
    }

    protected FilmListPresenter createPresenter() {
        FilmListPresenter presenter = new FilmListPresenter(this, ListLayoutUtils.getLayoutResId(getActivity()));
        presenter.setShowRatings(AppSettings.isPosterShowRating(getActivity()));
        return presenter;
    }

    protected void restoreState(Bundle savedInstanceState) {
    }

    public void reloadItems() {
        if (presenter == null) return;
        currentPage = 0;
        scrollListener.disable();
        setListShown(false);
        LoaderManager.getInstance(this).restartLoader(LOADER_ID, null, loaderCallbacks);
    }

    @Override
    public void onLoadMore(int nextPage) {
        scrollListener.disable();
        currentPage = nextPage;
        LoaderManager.getInstance(this).restartLoader(LOADER_ID, null, loaderCallbacks);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalCount() {
        return presenter != null ? presenter.getCount() : 0;
    }

    public AbsListView getListView() {
        return listView;
    }

    public void setListAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setEmptyText(CharSequence text) {
        TextView emptyView = getView().findViewById(android.R.id.empty);
        if (emptyView != null) emptyView.setText(text);
    }

    protected boolean isFastScrollEnabled() {
        return false;
    }

    public void initListView() {
        listView.setFastScrollEnabled(isFastScrollEnabled());
    }

    /**
     * Called when the list's item layout may have changed.
     */
    public void onLayoutChanged() {
    }

    public void showList() {
        setListShown(true);
    }

    private void setListShown(boolean shown) {
        View progress = getView() != null ? getView().findViewById(R.id.progress_bar) : null;
        if (progress != null) progress.setVisibility(shown ? View.GONE : View.VISIBLE);
    }

    public void onListItemClick(AbsListView l, View v, int position, long id) {
        Film film = presenter != null ? presenter.getItem(position) : null;
        if (film != null) {
            FSApp.openFilm(getActivity(), v, film);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.items_grid_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(android.R.id.list);
        listView.setEmptyView(view.findViewById(android.R.id.empty));
        listView.setOnItemClickListener((parent, v, position, id) -> onListItemClick(listView, v, position, id));
        scrollListener = new EndlessScrollListener(listView);
        scrollListener.setListener(this);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs after onActivityCreated: an adapter set there means the subclass fills the list.
        if (listView.getAdapter() != null) return;
        presenter = createPresenter();
        restoreState(savedInstanceState);
        setListAdapter(presenter);
        initListView();
        setListShown(false);
        currentPage = 0;
        LoaderManager.getInstance(this).restartLoader(LOADER_ID, null, loaderCallbacks);
    }
}
