/*
 * Shows films from a database Cursor in a list or grid whose item layout and column width come
 * from settings. onActivityCreated builds filmAdapter, reads the category, and starts a loader
 * whose cursor callbacks swap into that adapter. A listener on the default shared preferences,
 * registered in onCreate and removed in onDestroy, rebuilds the adapter on layout changes while
 * keeping the cursor and scroll position. A click turns the cursor row into a Film, may replace
 * its URL with a stored reference for the chosen catalog, and opens it.
 */
package com.minovex.fs.ui.fragments;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import com.minovex.fs.FSApp;
import com.minovex.fs.database.DbHelper;
import com.minovex.fs.database.FilmRefStore;
import com.minovex.fs.source.CatalogHelper;
import com.minovex.fs.ui.adapters.FilmCursorAdapter;
import com.minovex.fs.util.AppSettings;
import com.minovex.fs.util.ListLayoutUtils;

import dkc.video.beta_vbox.R;
import dkc.video.services.entities.Film;
import dkc.video.services.filmix.FilmixUtils;
import dkc.video.services.hdrezka.HdrezkaFilm;

public abstract class FilmGridFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor>, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Survives recreation through the "categoryId" key written in onSaveInstanceState.
     */
    private int categoryId;
    protected FilmCursorAdapter filmAdapter;

    /**
     * Only a GridView gets a column width; other list views are left as they are.
     */
    private void updateColumnWidth() {
        if (getListView() instanceof GridView)
            ((GridView) getListView()).setColumnWidth(ListLayoutUtils.getGridItemWidth(getActivity()));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor reference when the loader resets, so the adapter stops reading a cursor
        // that is being closed.
        filmAdapter.swapCursor(null);
    }

    public FilmCursorAdapter createAdapter() {
        // Reads the layout from settings on every call, so an adapter built after a layout change
        // uses the new item layout.
        return new FilmCursorAdapter(getActivity(), ListLayoutUtils.getLayoutResId(getActivity()), true);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        filmAdapter.swapCursor(data);
        showList();
    }

    protected void openFilm(View v, Film item) {
        String url = item.getUrl();
        FSApp.openFilmWithUrl(getActivity(), v, url, item);
    }

    /**
     * Saved state wins over the arguments. A missing key keeps the current value, which is 0 on
     * first creation.
     */
    protected void readCategoryArgs(Bundle savedInstanceState) {
        Bundle args = savedInstanceState;
        if (args == null)
            args = getArguments();
        if (args != null) {
            categoryId = args.getInt("categoryId", categoryId);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // filmAdapter is created first because onLoadFinished and onLoaderReset use it without a null
        // check.
        filmAdapter = createAdapter();
        readCategoryArgs(savedInstanceState);
        registerForContextMenu(getListView());
        setHasOptionsMenu(true);
        setListAdapter(filmAdapter);
        // Ties the loader to this fragment with these callbacks; initLoader reuses an existing
        // loader with the same id and delivers its cursor again.
        LoaderManager.getInstance(this).initLoader(74176, null, this);
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.items_grid_fragment, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("categoryId", categoryId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initListView();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Only the layout key matters, and only while a view exists. The first visible position is
        // read before the swap and restored at the end.
        if (key.equals("prefsFilmsLayout") && getView() != null) {
            int pos = getListView().getFirstVisiblePosition();
            updateColumnWidth();
            if (filmAdapter != null) {
                // the new adapter takes over the cursor of the current one
                FilmCursorAdapter adapter = createAdapter();
                // The new adapter takes the current cursor, so the list refills without another
                // query.
                adapter.swapCursor(filmAdapter.getCursor());
                if (getListView() instanceof GridView) {
                    GridView gv = ((GridView) getListView());
                    // Clears cached drawing and rebinds visible cells, so they are redrawn with
                    // the new layout.
                    gv.destroyDrawingCache();
                    gv.invalidateViews();
                }
                filmAdapter = adapter;
                setListAdapter(adapter);
                getListView().setSelection(pos);
            }
        }
    }

    public int getCategoryId() {
        return categoryId;
    }

    @Override
    public void initListView() {
        super.initListView();
        updateColumnWidth();
    }

    @Override
    protected boolean isFastScrollEnabled() {
        return AppSettings.isFastScrollEnabled(getActivity());
    }

    @Override
    public void onListItemClick(AbsListView l, View v, int position, long id) {
        Cursor cursor = filmAdapter.getCursor();
        // A position the cursor cannot reach opens nothing.
        if (cursor.moveToPosition(position)) {
            Film film = DbHelper.cursorToFilm(cursor);
            int catalogId = CatalogHelper.getCatalogId(getActivity());
            // 2 is the Filmix catalog, 1 the HDrezka one
            if (catalogId == 2) {
                String url = new FilmRefStore(getActivity()).getFilmixUrl(film);
                // An empty stored URL leaves the film's own URL, id and source unchanged, and
                // catalogs other than 1 and 2 always open the film as read from the cursor.
                if (!TextUtils.isEmpty(url)) {
                    film.setUrl(url);
                    film.setId(FilmixUtils.extractFilmId(url));
                    film.setSourceId(6);
                }
            } else if (catalogId == 1) {
                String url = new FilmRefStore(getActivity()).getHdrezkaUrl(film);
                if (!TextUtils.isEmpty(url)) {
                    film.setUrl(url);
                    film.setId(HdrezkaFilm.getIdFromUrl(url));
                    film.setSourceId(40);
                }
            }
            openFilm(v, film);
        }
    }
}
