/*
 * Catalog screen for one category id whose options menu offers genre, country and year filters.
 * Each filter dialog hands the chosen FilmRef to applyFilter, which edits the shared filters list
 * and reopens the filtered catalog through FSApp.openFilteredFilms; clearing does the same with an
 * empty list. The loader reads the same filters together with the category id and the next page
 * number. Which menu entries appear is decided per category id in onPrepareOptionsMenu, and the
 * first fresh page of categories 7 or 8 may request TV channel approval.
 */
package com.minovex.fs.ui.fragments;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.loader.content.Loader;

import com.minovex.fs.FSApp;
import com.minovex.fs.io.LoaderResult;
import com.minovex.fs.loaders.CategoryItemsLoader;
import com.minovex.fs.tv.recommendations.TvChannelManager;
import com.minovex.fs.util.AppSettings;
import com.minovex.fs.util.CountryRefs;
import com.minovex.fs.util.FilmRefDialogs;
import com.minovex.fs.util.YearUtils;

import dkc.video.beta_vbox.R;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.FilmRef;
import dkc.video.services.entities.ItemsResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilmFilterFragment extends BaseCatalogFragment {
    /**
     * A new empty list replaces the old one, and the catalog is reopened with no filters; the
     * clear entry is then hidden by onPrepareOptionsMenu.
     */
    private void clearFilters() {
        filters = new ArrayList<>();
        FSApp.openFilteredFilms(getActivity(), filters, getCategoryId());
    }

    /**
     * Keeps at most one filter per type and never mixes a country with other filters: picking a
     * country drops every existing filter, and any other pick drops existing country filters and
     * the old filter of its type. With [genre drama, year 2010], picking year 2015 gives [genre
     * drama, year 2015], and then picking a country gives [that country].
     */
    private void applyFilter(FilmRef filter) {
        if (filter == null) return;
        if (filters == null) filters = new ArrayList<>();
        if ("country".equalsIgnoreCase(filter.getType())) {
            filters.clear();
        }
        for (int i = 0; i < filters.size(); i++) {
            if ("country".equalsIgnoreCase(filters.get(i).getType())) {
                filters.remove(i);
                // Stepping the index back compensates for the shift after remove, so the element
                // that moved into this slot is not skipped.
                i--;
                continue;
            }
            if (filter.getType().equalsIgnoreCase(filters.get(i).getType())) {
                filters.remove(i);
                i--;
            }
        }
        filters.add(filter);
        FSApp.openFilteredFilms(getActivity(), filters, getCategoryId());
    }

    /**
     * Categories 1, 2 and 3 each have their own genre list; any other id yields an empty list, so
     * no dialog opens. Each genre is looked up in rzGenres and labelled from rzGenresNames at the
     * same index, so those two arrays must stay parallel; unknown genres are dropped, and anime is
     * skipped when the hide-anime setting is on.
     */
    private List<FilmRef> buildGenreRefs() {
        List<FilmRef> refs = new ArrayList<>();
        String[] genres = null;
        if (getCategoryId() == 1) {
            genres = getResources().getStringArray(R.array.rzFilmGenres);
        } else if (getCategoryId() == 2) {
            genres = getResources().getStringArray(R.array.rzSeriesGenres);
        } else if (getCategoryId() == 3) {
            genres = getResources().getStringArray(R.array.rzMultGenres);
        }
        if (genres == null) return refs;
        List<String> genreValues = Arrays.asList(getResources().getStringArray(R.array.rzGenres));
        List<String> genreLabels = Arrays.asList(getResources().getStringArray(R.array.rzGenresNames));

        for (String genre : genres) {
            if ("anime".equalsIgnoreCase(genre) && AppSettings.isHideAnime(getActivity())) continue;
            int idx = genreValues.indexOf(genre);
            if (idx >= 0) {
                FilmRef ref = new FilmRef(genre, genreLabels.get(idx));
                ref.setType("genre");
                refs.add(ref);
            }
        }
        return refs;
    }

    private void showFilterDialog(FilmRef[] refs, int titleRes, FilmRefDialogs.OnFilmRefClickListener listener) {
        FilmRefDialogs.showFilmRefDialog(getActivity(), refs, titleRes, listener);
    }

    private void showGenreFilter() {
        List<FilmRef> refs = buildGenreRefs();
        // The list is never null here; an empty one shows no dialog.
        if (refs != null && refs.size() > 0) {
            showFilterDialog(refs.toArray(new FilmRef[refs.size()]), R.string.menu_filter_genres,
                new FilmRefDialogs.OnFilmRefClickListener() {
                    @Override
                    public void onFilmRefSelected(int which, FilmRef ref) {
                        applyFilter(ref);
                    }
                }
            );
        }
    }

    private void showMadeFilter() {
        List<FilmRef> refs = CountryRefs.getCountryNameRefs(getActivity());
        showFilterDialog(refs.toArray(new FilmRef[refs.size()]), R.string.menu_filter_made,
            new FilmRefDialogs.OnFilmRefClickListener() {
                @Override
                public void onFilmRefSelected(int which, FilmRef ref) {
                    applyFilter(ref);
                }
            }
        );
    }

    private void showYearFilter() {
        int currentYear = YearUtils.getCurrentYear();
        // Years run from the current year down to 1930 inclusive, newest first, so a current year
        // Y yields Y minus 1929 entries.
        int minYear = 1930;
        ArrayList<FilmRef> refs = new ArrayList<>();
        for (int i = currentYear; i >= minYear; i--) {
            String year = Integer.toString(i);
            FilmRef ref = new FilmRef(year, year);
            ref.setType("year");
            refs.add(ref);
        }
        showFilterDialog(refs.toArray(new FilmRef[refs.size()]), R.string.menu_filter_years,
            new FilmRefDialogs.OnFilmRefClickListener() {
                @Override
                public void onFilmRefSelected(int which, FilmRef ref) {
                    applyFilter(ref);
                }
            }
        );
    }

    @Override
    protected void onItemsLoaded(ItemsResponse<Film> items, boolean fromCache) {
        super.onItemsLoaded(items, fromCache);
        // Approval is requested only for the first page of nonempty results that came from the
        // network rather than the cache, and only after more than two days since install; category
        // 7 passes 3 and category 8 passes 2.
        if(getCurrentPage() == 0 && items.size() > 0 && !fromCache
                && AppSettings.getDaysSinceInstall(getActivity()) > 2) {
            if(getCategoryId() == 7)
                TvChannelManager.requestChannelApproval(getActivity(), 3);
            else if(getCategoryId() == 8)
                TvChannelManager.requestChannelApproval(getActivity(), 2);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflateMenu(menu, inflater, R.menu.rz_films_filters_menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_filter_genres:
                showGenreFilter();
                return true;
            case R.id.menu_filter_clear:
                clearFilters();
                return true;
            case R.id.menu_filter_made:
                showMadeFilter();
                return true;
            case R.id.menu_filter_years:
                showYearFilter();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Categories 7 and 8 hide sorting and, further down, the whole filter submenu.
        boolean showSort = getCategoryId() != 8
                && getCategoryId() != 7;
        MenuItem sort = menu.findItem(R.id.menu_sort);
        if (sort != null) sort.setVisible(showSort);

        MenuItem filters = menu.findItem(R.id.menu_filter);
        if (filters != null && filters.getSubMenu() != null) {
            MenuItem item = filters.getSubMenu().findItem(R.id.menu_filter_genres);
            if (item != null) {
                // Genre filters appear for the same three categories that buildGenreRefs supports;
                // the country filter also appears for category 82.
                item.setVisible(getCategoryId() == 1
                    || getCategoryId() == 2
                    || getCategoryId() == 3
                );
            }
            item = filters.getSubMenu().findItem(R.id.menu_filter_made);
            if (item != null) {
                item.setVisible(getCategoryId() == 1
                    || getCategoryId() == 2
                    || getCategoryId() == 82
                    || getCategoryId() == 3
                );
            }
            item = filters.getSubMenu().findItem(R.id.menu_filter_clear);
            if (item != null) {
                // this.filters names the field, since the local MenuItem named filters shadows it.
                item.setVisible(this.filters != null && this.filters.size() > 0);
            }
            filters.setVisible(showSort);
        }
    }

    @Override
    public Loader<LoaderResult<ItemsResponse<Film>>> onCreateLoader(int id, Bundle args) {
        // The loader gets getCurrentPage() + 1, so page 0, which onItemsLoaded treats as the first
        // page, requests page 1.
        return new CategoryItemsLoader(getActivity().getApplicationContext(),
                getCategoryId(), filters, getCurrentPage() + 1);
    }

}
