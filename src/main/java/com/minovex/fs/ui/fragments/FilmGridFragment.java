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

import androidx.loader.a.a;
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

/**
 * Grid of films fed by a cursor. The category id survives restarts through saved state, and a
 * change to the layout preference rebuilds the adapter in place.
 */
public abstract class FilmGridFragment extends BaseListFragment implements a.a_2<Cursor>, SharedPreferences.OnSharedPreferenceChangeListener {

    private int categoryId;
    protected FilmCursorAdapter filmAdapter;

    /**
     * Only a GridView has a column width. Other list views are left as they are.
     */
    private void updateColumnWidth() {
        if (getListView() instanceof GridView)
            ((GridView) getListView()).setColumnWidth(ListLayoutUtils.getGridItemWidth(F()));
    }

    @Override
    public void E(Loader<Cursor> loader) {
        filmAdapter.j(null);
    }

    public FilmCursorAdapter createAdapter() {
        return new FilmCursorAdapter(F(), ListLayoutUtils.getLayoutResId(F()), true);
    }

    @Override
    public void n(Loader<Cursor> loader, Cursor data) {
        filmAdapter.j(data);
        showList();
    }

    protected void openFilm(View v, Film item) {
        String url = item.getUrl();
        FSApp.openFilmWithUrl(F(), v, url, item);
    }

    /**
     * Saved state wins over the fragment arguments. A missing key keeps the current categoryId.
     */
    protected void readCategoryArgs(Bundle savedInstanceState) {
        Bundle args = savedInstanceState;
        if (args == null)
            args = K();
        if (args != null) {
            categoryId = args.getInt("categoryId", categoryId);
        }
    }

    @Override
    public void J0(Bundle savedInstanceState) {
        super.J0(savedInstanceState);
        // filmAdapter is created first because n and E use it without a null check.
        filmAdapter = createAdapter();
        readCategoryArgs(savedInstanceState);
        O1(getListView());
        b2(true);
        setListAdapter(filmAdapter);
        a.b(this).c(74176, null, this);
        j2(true);
    }

    @Override
    public void P0(Bundle savedInstanceState) {
        super.P0(savedInstanceState);
        PreferenceManager.getDefaultSharedPreferences(F()).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public View T0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.items_grid_fragment, container, false);
    }

    @Override
    public void l1(Bundle outState) {
        super.l1(outState);
        outState.putInt("categoryId", categoryId);
    }

    @Override
    public void o1(View view, Bundle savedInstanceState) {
        super.o1(view, savedInstanceState);
        initListView();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Only the layout preference matters here, and only while the fragment has a view.
        if (key.equals("prefsFilmsLayout") && s0() != null) {
            // The first visible position is captured before the adapter swap and restored
            // afterwards, so the user keeps their place.
            int pos = getListView().getFirstVisiblePosition();
            updateColumnWidth();
            if (filmAdapter != null) {
                // the new adapter takes over the cursor of the current one
                FilmCursorAdapter adapter = createAdapter();
                adapter.j(filmAdapter.b());
                if (getListView() instanceof GridView) {
                    GridView gv = ((GridView) getListView());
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
        return AppSettings.isFastScrollEnabled(F());
    }

    @Override
    public void onListItemClick(AbsListView l, View v, int position, long id) {
        Cursor cursor = filmAdapter.b();
        // If the cursor cannot move to the clicked position, the click is ignored.
        if (cursor.moveToPosition(position)) {
            Film film = DbHelper.cursorToFilm(cursor);
            int catalogId = CatalogHelper.getCatalogId(F());
            // 2 is the Filmix catalog, 1 the HDrezka one
            if (catalogId == 2) {
                String url = new FilmRefStore(F()).getFilmixUrl(film);
                // A stored catalog URL replaces the film's URL, id and source id together. Without
                // one, the film opens unchanged.
                if (!TextUtils.isEmpty(url)) {
                    film.setUrl(url);
                    film.setId(FilmixUtils.extractFilmId(url));
                    film.setSourceId(6);
                }
            } else if (catalogId == 1) {
                String url = new FilmRefStore(F()).getHdrezkaUrl(film);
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
