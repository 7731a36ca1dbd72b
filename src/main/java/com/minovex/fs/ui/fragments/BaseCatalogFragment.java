/*
 * Base fragment for a catalog film list. It keeps the category id and optional filters across
 * recreation and arguments, and it copies the stored sort, rating mode and layout width into the
 * list presenter. After each load, onItemsLoaded decides whether the catalog is truly empty and,
 * if so, shows a retry or switch-catalog prompt: a dialog in TV mode, a snackbar otherwise. The
 * snackbar and dialog fields are shared state, dismissed before any new prompt, on a non-empty
 * load and in onStop. Sort changes go through applySort, which saves the preference, reloads and
 * invalidates the menu so onPrepareOptionsMenu re-checks the matching item.
 */
package com.minovex.fs.ui.fragments;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.minovex.fs.source.CatalogHelper;
import com.minovex.fs.entities.FilmsResponse;
import com.minovex.fs.ui.adapters.FilmListPresenter;
import com.minovex.fs.util.AppSettings;
import com.minovex.fs.util.ListLayoutUtils;
import com.google.android.material.snackbar.Snackbar;

import dkc.video.beta_vbox.R;
import dkc.video.hdbox.bg.workers.SiteAvailabilityTestWorker;
import app.video.network.Connection;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.FilmRef;
import dkc.video.services.entities.ItemsResponse;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * Exposes the category id it holds through CategoryIdProvider.
 */
public abstract class BaseCatalogFragment extends BaseListFragment implements CategoryIdProvider {

    /**
     * Read from saved state or arguments in restoreState and onCreate, written back in
     * onSaveInstanceState, and passed to the presenter; it stays 0 until one of these sets it.
     */
    private int categoryId;
    /**
     * Restored from the "filters" key; a non-empty list keeps onItemsLoaded from showing the
     * empty-catalog prompt.
     */
    protected ArrayList<FilmRef> filters;
    /**
     * Only one of snackbar and dialog is created per showEmptyState call, and both are dismissed
     * before the next prompt.
     */
    private Snackbar snackbar = null;
    private MaterialDialog dialog = null;
    /**
     * Set by the first connected empty result, so later empty results offer a catalog switch
     * instead of a retry; it is not saved to the bundle, so a recreated fragment starts over.
     */
    private boolean warningShown = false;

    /**
     * The null checks cover the case where no prompt has been shown yet.
     */
    private void dismissMessages() {
        if (snackbar != null)
            snackbar.dismiss();
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Returns null in place of the Unit value the dialog's Kotlin callback type declares.
     */
    private Unit onRetryDialogClick(MaterialDialog dialog2) {
        reloadItems();
        return null;
    }

    /**
     * Dialog counterpart of the snackbar switch action below.
     */
    private Unit onSwitchCategoryDialogClick(MaterialDialog dialog2) {
        switchToNextCategory();
        return null;
    }

    /**
     * Snackbar action listener; the clicked View is not used.
     */
    private void onRetrySnackClick(View view) {
        reloadItems();
    }


    private void onSwitchCategorySnackClick(View view) {
        switchToNextCategory();
    }

    // First empty result offers a retry and starts a site check; a repeated one offers switching the catalog
    private void showEmptyState() {
        // Clear any earlier prompt so only one is on screen.
        dismissMessages();
        int btnText = R.string.catalog_empty_retry;
        int text;
        boolean retry = true;
        // No connection takes priority and still offers a retry; warningShown is left unchanged,
        // so the next connected empty result still gets the first warning.
        if (!Connection.Companion.isConnected(getActivity())) {
            text = R.string.connection_error;
        } else if (warningShown) {
            text = R.string.catalog_access_warning;
            btnText = R.string.catalog_empty_switch_cat;
            retry = false;
        } else {
            // First connected empty result: remember it and enqueue a background site availability
            // check using the application context.
            text = R.string.catalog_empty_warning;
            warningShown = true;
            SiteAvailabilityTestWorker.enqueue(getActivity().getApplicationContext());
        }
        // TV mode shows a dialog; other modes show an indefinite snackbar anchored to the host
        // activity's detailsContainer view.
        if (AppSettings.isTvUiMode(getActivity())) {
            dialog = new MaterialDialog(getActivity(), MaterialDialog.getDEFAULT_BEHAVIOR());
            dialog
                    .message(text, null, null)
                    .positiveButton(btnText, null, retry ? this::onRetryDialogClick : this::onSwitchCategoryDialogClick)
                    .show();
        } else {
            snackbar = Snackbar.make(getActivity().findViewById(R.id.detailsContainer), text, Snackbar.LENGTH_INDEFINITE);
            // The retry flag picks which handler the single action button calls.
            snackbar.setAction(btnText, retry ? this::onRetrySnackClick : this::onSwitchCategorySnackClick).show();
        }
    }

    // Moves to the next available catalog (wrapping around) and recreates the activity
    private void switchToNextCategory() {
        // Nothing happens while detached or when fewer than two catalogs are available.
        if (getActivity() != null) {
            List<Integer> cats = CatalogHelper.getAvailableCatalogs(getActivity());
            if (cats.size() > 1) {
                int current = CatalogHelper.getCatalogId(getActivity());
                // Example: with catalogs [3, 5, 8] and current 5 the next is 8; current 8, or a
                // current id not in the list (index -1), wraps to 3.
                int index = cats.indexOf(current);
                if (index >= 0 && index + 1 < cats.size())
                    CatalogHelper.setDefaultCatalog(getActivity(), cats.get(index + 1));
                else
                    CatalogHelper.setDefaultCatalog(getActivity(), cats.get(0));
                // The screen is rebuilt after the default catalog changes.
                getActivity().recreate();
            }
        }
    }

    @Override
    public void reloadItems() {
        // Presenter settings are refreshed from preferences before each reload; the presenter may
        // not exist yet.
        if (presenter != null) {
            presenter.setListType(AppSettings.getItemsSort(getActivity()));
            presenter.setRatingMode(AppSettings.getPreferredRating(getActivity()));
            presenter.setWideLayout(ListLayoutUtils.isWideLayout(getActivity()));
        }
        super.reloadItems();
    }

    @Override
    protected void restoreState(Bundle saveState) {
        super.restoreState(saveState);
        // Saved state wins; with none, the fragment arguments are read, and a missing key keeps
        // the current categoryId.
        if (saveState == null) saveState = getArguments();
        if (saveState != null) {
            categoryId = saveState.getInt("categoryId", categoryId);
            if (presenter != null)
                presenter.setCategoryId(categoryId);
        }
        // Filters are replaced only when the key exists, so earlier filters survive otherwise.
        if (saveState != null && saveState.containsKey("filters"))
            filters = (ArrayList<FilmRef>) saveState.getSerializable("filters");
    }

    @Override
    protected FilmListPresenter createPresenter() {
        // Applies the same settings reloadItems refreshes, plus the category id known at creation
        // time.
        FilmListPresenter presenter = super.createPresenter();
        presenter.setListType(AppSettings.getItemsSort(getActivity()));
        presenter.setRatingMode(AppSettings.getPreferredRating(getActivity()));
        presenter.setWideLayout(ListLayoutUtils.isWideLayout(getActivity()));
        presenter.setCategoryId(categoryId);
        return presenter;
    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        setHasOptionsMenu(true);
        // onCreate receives the saved-state bundle, not the arguments; the id reaches the
        // presenter only if it already exists.
        if (args != null) {
            categoryId = args.getInt("categoryId", categoryId);
            if (presenter != null)
                presenter.setCategoryId(categoryId);
        }
    }

    @Override
    protected void onItemsLoaded(ItemsResponse<Film> result, boolean fromCache) {
        super.onItemsLoaded(result, fromCache);
        // The prompt needs an empty page, no filters, a total count of zero and, for a
        // FilmsResponse, haveResults false. Example: an empty page with two filters set dismisses
        // the prompt instead.
        boolean showMsg = result == null || result.size() == 0;
        if (showMsg)
            showMsg = (filters == null || filters.size() == 0) && getTotalCount() == 0;
        if (showMsg && result instanceof FilmsResponse)
            showMsg = !((FilmsResponse) result).haveResults();
        if (showMsg)
            showEmptyState();
        else
            dismissMessages();
    }

    /**
     * Inflates the given menu resource and immediately checks the current sort item.
     */
    protected void inflateMenu(Menu menu, MenuInflater inflater, int menuId) {
        inflater.inflate(menuId, menu);
        updateSortMenu(menu);
    }

    /**
     * Checks the submenu item matching the saved sort, compared case-insensitively; any unlisted
     * value, including "popularity", checks the popular item, and missing items are skipped.
     */
    protected void updateSortMenu(Menu menu) {
        MenuItem sortItem = menu.findItem(R.id.menu_sort);
        if (sortItem != null) {
            String sort = AppSettings.getItemsSort(getActivity());
            if (sort.equalsIgnoreCase("new")) {
                MenuItem item = sortItem.getSubMenu().findItem(R.id.menu_sort_updated);
                if (item != null) item.setChecked(true);
            } else if (sort.equalsIgnoreCase("trend")) {
                MenuItem item = sortItem.getSubMenu().findItem(R.id.menu_sort_trend);
                if (item != null) item.setChecked(true);
            } else if (sort.equalsIgnoreCase("rating")) {
                MenuItem item = sortItem.getSubMenu().findItem(R.id.menu_sort_rating);
                if (item != null) item.setChecked(true);
            } else if (sort.equalsIgnoreCase("imdb")) {
                MenuItem item = sortItem.getSubMenu().findItem(R.id.menu_sort_rating_imdb);
                if (item != null) item.setChecked(true);
            } else if (sort.equalsIgnoreCase("kinopoisk")) {
                MenuItem item = sortItem.getSubMenu().findItem(R.id.menu_sort_rating_kp);
                if (item != null) item.setChecked(true);
            } else if (sort.equalsIgnoreCase("year")) {
                MenuItem item = sortItem.getSubMenu().findItem(R.id.menu_sort_years);
                if (item != null) item.setChecked(true);
            } else {
                MenuItem item = sortItem.getSubMenu().findItem(R.id.menu_sort_popular);
                if (item != null) item.setChecked(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each sort item maps to the preference string updateSortMenu reads back; refresh only
        // reloads, and other ids go to the superclass.
        switch (item.getItemId()) {
            case R.id.menu_sort_popular:
                applySort("popularity");
                return true;
            case R.id.menu_sort_rating:
                applySort("rating");
                return true;
            case R.id.menu_sort_rating_imdb:
                applySort("imdb");
                return true;
            case R.id.menu_sort_rating_kp:
                applySort("kinopoisk");
                return true;
            case R.id.menu_sort_updated:
                applySort("new");
                return true;
            case R.id.menu_sort_trend:
                applySort("trend");
                return true;
            case R.id.menu_sort_years:
                applySort("year");
                return true;
            case R.id.menu_refresh:
                reloadItems();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected void applySort(String sort) {
        // reloadItems sets the presenter values again from preferences, and invalidating the menu
        // makes onPrepareOptionsMenu check the new item.
        AppSettings.setItemsSort(getActivity(), sort);
        if (presenter != null) {
            presenter.setListType(sort);
            presenter.setRatingMode(AppSettings.getPreferredRating(getActivity()));
            presenter.setWideLayout(ListLayoutUtils.isWideLayout(getActivity()));
        }
        reloadItems();
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Keeps the checked sort item in step each time the menu is prepared.
        updateSortMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same keys restoreState reads; filters are written only when set.
        outState.putInt("categoryId", categoryId);
        if (filters != null)
            outState.putSerializable("filters", filters);
    }

    @Override
    public void onStop() {
        // Prompts are dismissed whenever the fragment stops, while warningShown keeps its value.
        dismissMessages();
        super.onStop();
    }

    @Override
    public int getCategoryId() {
        return categoryId;
    }
}
