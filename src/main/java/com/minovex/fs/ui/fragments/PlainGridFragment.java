/*
 * Shows a fixed list of films, passed in the "films" argument, as a grid through a
 * FilmListPresenter with no item limit. The presenter is created in onCreate from the preferred
 * layout and rating mode, set as the list adapter once the activity exists, and survives
 * recreation because the instance is retained. Layout changes recompute the grid column width, and
 * tapping an item opens the film it represents.
 */
package com.minovex.fs.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

import com.minovex.fs.FSApp;
import com.minovex.fs.ui.adapters.FilmListPresenter;
import com.minovex.fs.util.AppSettings;
import com.minovex.fs.util.ListLayoutUtils;

import dkc.video.beta_vbox.R;
import dkc.video.services.entities.Film;

import java.util.ArrayList;

public class PlainGridFragment extends BaseListFragment {
        protected FilmListPresenter filmAdapter;

        /**
         * Column width is set only for a GridView; other list views are left unchanged.
         */
        private void updateColumnWidth() {
                if(getListView() instanceof GridView) {
                        GridView grid = (GridView) getListView();
                        int width = ListLayoutUtils.getGridItemWidth(getActivity());
                        grid.setColumnWidth(width);
                }
        }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        registerForContextMenu(getListView());
        setHasOptionsMenu(true);
        // Attaching here relies on onCreate having already built filmAdapter.
        setListAdapter(filmAdapter);
        // Retaining the instance keeps the presenter and its items across activity recreation.
        setRetainInstance(true);
    }

        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                int layout = ListLayoutUtils.getLayoutResId(getActivity());
                filmAdapter = new FilmListPresenter(this, layout);
                filmAdapter.setRatingMode(AppSettings.getPreferredRating(getActivity()));
                filmAdapter.setWideLayout(ListLayoutUtils.isWideLayout(getActivity()));
                if(getArguments() != null) {
                        // The argument must be an ArrayList of Film stored under "films"; without
                        // arguments setItems is never called.
                        filmAdapter.setItems((ArrayList<Film>) getArguments().getSerializable("films"));
                }
        }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.items_grid_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Running the layout hook here also sizes the columns on the first layout.
        onLayoutChanged();
    }

    @Override
    public void onLayoutChanged() {
        super.onLayoutChanged();
        updateColumnWidth();
    }

    @Override
    public void onListItemClick(AbsListView l, View v, int position, long id) {
        // Positions for which the presenter returns no film are ignored.
        Film film = filmAdapter.getItem(position);
        if(film != null) {
            FSApp.openFilm(getActivity(), v, film);
        }
    }
}
