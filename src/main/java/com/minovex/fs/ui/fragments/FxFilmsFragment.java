/*
 * Adds catalog filters (genre, country, rating, year, quality) to the category film list. Each
 * filter dialog builds FilmRef options and hands the picked one to applyFilter. applyFilter
 * replaces any filter of the same type and reopens the filtered list through
 * FSApp.openFilteredFilms for the current category. The inherited filters list is then read by
 * onCreateLoader for the CategoryItemsLoader and by onPrepareOptionsMenu to show the clear item.
 * The filter and sort menus are hidden for categories 0, 7 and 8; the first non-empty page of
 * those same categories may ask for TV channel approval.
 */
package com.minovex.fs.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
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

public class FxFilmsFragment extends BaseCatalogFragment {

    /**
     * Replaces the list rather than clearing it, then reopens the category with no filters.
     */
    private void clearFilters() {
        filters = new ArrayList<>();
        FSApp.openFilteredFilms(getActivity(), filters, getCategoryId());
    }

    /**
     * Removes every filter of the picked type; i-- keeps the next element from being skipped after
     * a removal. The pick is then added only if its key is non-empty and not "q0", so those
     * options just clear that type. Example: [genre A, year 2000] plus genre B gives [year 2000,
     * genre B]. getType() must be non-null.
     */
    private void applyFilter(FilmRef filmRef) {
        if (filmRef == null) return;

        if (filters == null) {
            filters = new ArrayList<>();
        }
        for (int i = 0; i < filters.size(); i++) {
            if (filmRef.getType().equalsIgnoreCase(filters.get(i).getType())) {
                filters.remove(i);
                i--;
            }
        }
        if (!TextUtils.isEmpty(filmRef.getKey()) && !"q0".equalsIgnoreCase(filmRef.getKey()))
            filters.add(filmRef);

        FSApp.openFilteredFilms(getActivity(), filters, getCategoryId());
    }

    /**
     * fxGenres and fxGenresNames are parallel arrays matched by index, so the names array must be
     * at least as long as the ids. Ids in the exclusion list are skipped and never offered.
     */
    private List<FilmRef> buildGenreFilters() {
        List<FilmRef> genres = new ArrayList<>();
        List<String> forbidden = Arrays.asList(new String[]{"g21", "g16", "g95", "g98", "g99"});
        List<String> ids = Arrays.asList(getResources().getStringArray(R.array.fxGenres));
        List<String> large = Arrays.asList(getResources().getStringArray(R.array.fxGenresNames));

        for (int i = 0; i < ids.size(); i++) {
            if (forbidden.contains(ids.get(i))) continue;
            FilmRef item = new FilmRef(ids.get(i), large.get(i));
            item.setType("genre");
            genres.add(item);
        }
        return genres;
    }

    /**
     * Returns 7 entries: an "any" entry made with the one-argument constructor, then labels "4+"
     * to "9+" with keys "4-10" to "9-10". The key is formatted with Locale.US so its digits do not
     * depend on the device locale.
     */
    private List<FilmRef> buildRatingFilters(String type) {
        List<FilmRef> list = new ArrayList<>();
        FilmRef item = new FilmRef(getString(R.string.label_any_rating));
        item.setType(type);
        list.add(item);
        for (int i = 4; i < 10; i++) {
            item = new FilmRef(String.format("%d+", i));
            item.setKey(String.format(java.util.Locale.US, "%d-10", i));
            item.setType(type);
            list.add(item);
        }
        return list;
    }


    private void showFilterDialog(FilmRef[] values, int title,
                                  FilmRefDialogs.OnFilmRefClickListener listener) {
        FilmRefDialogs.showFilmRefDialog(getActivity(), values, title, listener);
    }

    private void showGenreDialog() {
        List<FilmRef> genres = buildGenreFilters();
        // buildGenreFilters never returns null, so only an empty list stops the dialog from
        // showing.
        if (genres == null || genres.size() <= 0)
            return;
        showFilterDialog(genres.toArray(new FilmRef[genres.size()]), R.string.menu_filter_genres, new FilmRefDialogs.OnFilmRefClickListener() {
            @Override
            public void onFilmRefSelected(int index, FilmRef selected) {
                applyFilter(selected);
            }
        });
    }

    private void showMadeInDialog() {
        List<FilmRef> countries = CountryRefs.getCountryIdRefs(getActivity());
        showFilterDialog(countries.toArray(new FilmRef[countries.size()]), R.string.menu_filter_made, new FilmRefDialogs.OnFilmRefClickListener() {
            @Override
            public void onFilmRefSelected(int index, FilmRef selected) {
                applyFilter(selected);
            }
        });
    }

    private void showQualityDialog() {
        List<FilmRef> qualities = new ArrayList<>();
        // The "q0" key makes applyFilter drop the quality filter instead of storing this entry.
        FilmRef item = new FilmRef("q0", getString(R.string.label_any_quality));
        item.setType("quality");
        qualities.add(item);

        item = new FilmRef("qh", "1080p");
        item.setType("quality");
        qualities.add(item);

        item = new FilmRef("q4", "2160p");
        item.setType("quality");
        qualities.add(item);
        showFilterDialog(qualities.toArray(new FilmRef[qualities.size()]), R.string.menu_filter_fx_quality, new FilmRefDialogs.OnFilmRefClickListener() {
            @Override
            public void onFilmRefSelected(int index, FilmRef selected) {
                applyFilter(selected);
            }
        });
    }

    private void showRatingDialog(String type) {
        List<FilmRef> kpRatings = buildRatingFilters(type);
        // Only "imdb_rating" gets the IMDb title; any other type gets the KP rating title.
        showFilterDialog(kpRatings.toArray(new FilmRef[kpRatings.size()]), "imdb_rating".equalsIgnoreCase(type) ?
                R.string.menu_filter_imdb_rating : R.string.menu_filter_kp_rating, new FilmRefDialogs.OnFilmRefClickListener() {
            @Override
            public void onFilmRefSelected(int index, FilmRef selected) {
                applyFilter(selected);
            }
        });
    }

    private void showYearDialog() {
        int year = YearUtils.getCurrentYear();
        List<FilmRef> years = new ArrayList<>();
        // Years run from the current year down to 1930 inclusive, newest first, so the list holds
        // (current year − 1929) entries.
        while (year >= 1930) {
            String sYear = Integer.toString(year);
            FilmRef item = new FilmRef(sYear, sYear);
            item.setType("year");
            years.add(item);
            year--;
        }

        showFilterDialog(years.toArray(new FilmRef[years.size()]), R.string.menu_filter_years, new FilmRefDialogs.OnFilmRefClickListener() {
            @Override
            public void onFilmRefSelected(int index, FilmRef selected) {
                applyFilter(selected);
            }
        });
    }

    @Override
    protected void onItemsLoaded(ItemsResponse<Film> data, boolean fromCache) {
        super.onItemsLoaded(data, fromCache);
        // Channel approval is asked only when the first page loaded is non-empty, was not replayed
        // from the loader's cache, and more than two days have passed since install. Only categories 7, 8 and 0 map
        // to a channel.
        if (getCurrentPage() == 0 && data.size() > 0 && !fromCache) {
            if (AppSettings.getDaysSinceInstall(getActivity()) > 2) {
                if (getCategoryId() == 7)
                    TvChannelManager.requestChannelApproval(getActivity(), 4);
                else if (getCategoryId() == 8)
                    TvChannelManager.requestChannelApproval(getActivity(), 1);
                else if (getCategoryId() == 0)
                    TvChannelManager.requestChannelApproval(getActivity(), 5);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the filter items on top of the menu the parent builds.
        inflateMenu(menu, inflater, R.menu.fx_films_filters_menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_filter_genres:
                showGenreDialog();
                return true;
            case R.id.menu_filter_made:
                showMadeInDialog();
                return true;
            case R.id.menu_filter_kp_rating:
                showRatingDialog("kp_rating");
                return true;
            case R.id.menu_filter_imdb_rating:
                showRatingDialog("imdb_rating");
                return true;
            case R.id.menu_filter_years:
                showYearDialog();
                return true;
            case R.id.menu_filter_fx_quality:
                showQualityDialog();
                return true;
            case R.id.menu_filter_clear:
                clearFilters();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Categories 0, 7 and 8 hide sort and filter; these are the same categories that
        // onItemsLoaded maps to TV channels.
        boolean isFiltersFeatured = getCategoryId() != 0
                && getCategoryId() != 8
                && getCategoryId() != 7;

        MenuItem sortMenuItem = menu.findItem(R.id.menu_sort);
        if (sortMenuItem != null) {
            sortMenuItem.setVisible(isFiltersFeatured);
        }

        MenuItem filtersMenuItem = menu.findItem(R.id.menu_filter);
        if (filtersMenuItem != null) {
            filtersMenuItem.setVisible(isFiltersFeatured);
        }

        MenuItem genresMenuItem = menu.findItem(R.id.menu_filter_genres);
        // Genre visibility and the clear item are updated only when the genres item exists and
        // filters are enabled. Categories 82 and 5 hide genres, and the clear item shows only when
        // at least one filter is set.
        if (genresMenuItem != null && isFiltersFeatured) {
            genresMenuItem.setVisible(getCategoryId() != 82
                    && getCategoryId() != 5);

            MenuItem clearItem = menu.findItem(R.id.menu_filter_clear);
            if (clearItem != null) {
                clearItem.setVisible(filters != null && filters.size() > 0);
            }
        }
    }

    @Override
    public Loader<LoaderResult<ItemsResponse<Film>>> onCreateLoader(int id, Bundle args) {
        // The page handed to the loader is one more than getCurrentPage(), which is 0 for the
        // first page.
        return new CategoryItemsLoader(getActivity().getApplicationContext(), getCategoryId(), filters, getCurrentPage() + 1);
    }

}
