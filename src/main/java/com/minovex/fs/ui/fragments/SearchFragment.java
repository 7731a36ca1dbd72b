/*
 * Lists films found for a search text, which it keeps in the query field and exposes through
 * QueryProvider. On first creation the text comes from the fragment arguments and afterwards from
 * the saved state, always under the key "query". It is shown in quotes as the action bar title.
 * The loader receives the query and the page to fetch, one past the current page.
 */
package com.minovex.fs.ui.fragments;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.content.Loader;

import com.minovex.fs.io.LoaderResult;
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

    private String query = "";

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        // Saved state wins over the arguments, so a restored fragment keeps the text it had rather
        // than the one it was created with.
        Bundle a = savedInstanceState == null ? getArguments() : savedInstanceState;
        if (a != null) {

            query = a.getString("query");
            // A missing key becomes the empty string here, so the title and loader never see null
            // from this path.
            if (query == null) query = "";
            // The cast assumes the host is an AppCompatActivity; a missing action bar only skips
            // the title.
            ActionBar b = ((AppCompatActivity)getActivity()).getSupportActionBar();
            if (b != null) {
                b.setTitle("\"" + getQuery() + "\"");
            }
        }
    }

    @Override
    protected FilmListPresenter createPresenter() {
        FilmListPresenter p = super.createPresenter();
        p.setListType("new");
        p.setRatingMode(AppSettings.getPreferredRating(getActivity()));
        p.setWideLayout(ListLayoutUtils.isWideLayout(getActivity()));
        p.setTransitionType(701);
        return p;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            query = savedInstanceState.getString("query");
        }
    }

    @Override
    public String getQuery() {
        return query;
    }

    /**
     * Saved under "query", the key that restoreState and onCreate read back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("query", getQuery());
    }

    @Override
    public Loader<LoaderResult<ItemsResponse<Film>>> onCreateLoader(int id, Bundle args) {
        // The page asked for is one past getCurrentPage(), e.g. 3 when the current page is 2.
        return new SearchLoader(getActivity().getApplicationContext(), getQuery(), getCurrentPage() + 1);
    }
}
