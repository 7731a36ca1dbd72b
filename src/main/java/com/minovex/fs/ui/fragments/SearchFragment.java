package com.minovex.fs.ui.fragments;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.content.Loader;

import com.minovex.fs.loaders.LoaderResult;
import com.minovex.fs.loaders.search.SearchLoader;
import com.minovex.fs.ui.adapters.FilmListPresenter;
import com.minovex.fs.util.AppSettings;
import com.minovex.fs.util.ListLayoutUtils;

import dkc.video.services.entities.Film;
import dkc.video.services.entities.ItemsResponse;

/**
 * Fragment for search
 */
public class SearchFragment extends BaseListFragment implements QueryProvider {

    /**
     * Never null once restoreState has run, because a missing value falls back to "".
     */
    private String query = "";

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        // Saved state wins over the arguments. Either source supplies the "query" key.
        Bundle a = savedInstanceState == null ? K() : savedInstanceState;
        if (a != null) {

            query = a.getString("query");
            if (query == null) query = "";
            ActionBar b = ((AppCompatActivity)F()).T();
            if (b != null) {
                // Titles the bar with the query in quotes, e.g. query abc gives the title "abc".
                b.z("\"" + getQuery() + "\"");
            }
        }
    }

    @Override
    protected FilmListPresenter createAdapter() {
        FilmListPresenter p = super.createAdapter();
        // Search results are always sorted by "new", whatever the base presenter defaults to.
        p.setSortMode("new");
        p.setRatingType(AppSettings.getPreferredRating(F()));
        p.setWideLayout(ListLayoutUtils.isWideLayout(F()));
        p.setTransitionType(701);
        return p;
    }

    @Override
    public void P0(Bundle savedInstanceState) {
        super.P0(savedInstanceState);
        if (savedInstanceState != null) {
            query = savedInstanceState.getString("query");
        }
    }

    @Override
    public String getQuery() {
        return query;
    }

    /**
     * Saved under "query", the key that restoreState and P0 read back.
     */
    @Override
    public void l1(Bundle outState) {
        super.l1(outState);
        outState.putString("query", getQuery());
    }

    @Override
    public Loader<LoaderResult<ItemsResponse<Film>>> onCreateLoader(int id, Bundle args) {
        // The page is passed one-based: a current page of 0 requests page 1.
        return new SearchLoader(F().getApplicationContext(), getQuery(), getCurrentPage() + 1);
    }
}
