/*
 * Shows favorite categories in an activity whose navigation drawer lists each favorite category
 * and whose pager holds one page per CategoryCount loaded by FavCategoryLoader. The selected
 * category lives in the category field. Choosing another one from the drawer stores its key and
 * restarts the loader, and the loader's result rebuilds the SeasonPagerAdapter and the tab strip.
 * The category key, the last selected tab name and the sort order are written through AppConfig
 * and read back on creation or when the loader is built. Sort choices from the options menu write
 * the order, notify observers of the favorites Uri and rebuild the menu so the matching item is
 * checked.
 */
package com.minovex.fs.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.minovex.fs.FSApp;
import com.minovex.fs.data.app.CategoryCount;
import com.minovex.fs.data.providers.VideoItemsProvider;
import com.minovex.fs.entities.FavCategory;
import com.minovex.fs.io.LoaderResult;
import com.minovex.fs.loaders.FavCategoryLoader;
import com.minovex.fs.ui.adapters.SeasonPagerAdapter;
import com.minovex.fs.util.AppSettings;
import com.minovex.fs.util.CategoryUtils;
import com.minovex.fs.util.DeviceUtils;
import com.minovex.fs.util.UiUtils;
import com.peldavel.conf.AppConfig;
import com.google.android.material.tabs.TabLayout;

import app.ui.MessageUtilsKt;
import app.ui.VoiceSearchKt;

import dkc.video.beta_vbox.R;

import java.util.ArrayList;

public class BookmarksActivity extends MainActivity implements LoaderManager.LoaderCallbacks<LoaderResult<ArrayList<CategoryCount>>> {

    private ViewPager viewPager;
    private TabLayout tabLayout;

    private SeasonPagerAdapter adapter;
    /**
     * Forwards every page change to onTabSelected so the selected tab name is stored. onDestroy
     * removes this listener again.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            onTabSelected(position);
        }
    };
    /**
     * Currently shown favorite category. It is null only if getFavoriteCategories returned no
     * entries.
     */
    private FavCategory category;

    /**
     * Name of the last selected CategoryCount. onTabSelected also stores it under
     * "last_fav_tab_key".
     */
    private String lastTabKey = "";


    /**
     * Marks the drawer entry whose action matches the one built in addDrawerItems and shows the
     * category name in the action bar. It does nothing while no category is set.
     */
    private void updateCategoryTitle() {
        if (category != null) {
            setCheckedAction("ACTION_FAV_CATEGORIES_" + category.getKey());
            getSupportActionBar().setTitle(category.getName());
        }
    }

    /**
     * Stores the key before restarting, so a later onCreate reopens this category. It uses the
     * same loader id as initLoader in onCreate, so the old load is replaced rather than run
     * alongside.
     */
    private void restartLoader() {
        if (category != null) {
            AppConfig.putString(getApplicationContext(), "last_fav_cat", category.getKey());
            LoaderManager.getInstance(this).restartLoader(34155, null, this);
        }
    }

    private void startFavsSync() {
        MessageUtilsKt.showToastRes(BookmarksActivity.this, R.string.favorites_sync_started_msg);
    }

    /**
     * Ignores null and reselection of the same key, so picking the current drawer entry again does
     * not reload the pages.
     */
    private void setCategory(FavCategory category) {
        if (category == null) return;

        if (this.category == null || !this.category.getKey().equals(category.getKey())) {
            this.category = category;
            restartLoader();
        }
    }


    /**
     * Menu items map to indices as Default 0, Alpha 1, Updates 2 and Year 3. If the index is
     * unchanged, nothing is written or notified.
     */
    private void setSortOrder(int orderIndex) {

        int currentSortOrder = AppSettings.getFavsSortOrder(this);
        if (currentSortOrder != orderIndex) {
            AppConfig.putString(this, "fsfavs_sort_order", Integer.toString(orderIndex));

            // Notifies observers registered for the favorites Uri built from two empty strings, so
            // views backed by that content can requery with the new order.
            getApplicationContext().getContentResolver().notifyChange(VideoItemsProvider.favoritesUri("", ""), null);
            // Rebuilding the menu calls onCreateOptionsMenu again, and checkSortMenuItem then
            // checks the newly chosen item.
            invalidateOptionsMenu();
        }
    }

    /**
     * Reverses the mapping in onOptionsItemSelected. For example, after Updates is chosen and "2"
     * is stored, a read value of 2 checks the Updates item. Any value not equal to 1, 2 or 3 falls
     * back to Default.
     */
    protected void checkSortMenuItem(Menu menu) {
        int sortOrder = AppSettings.getFavsSortOrder(this);
        MenuItem item = menu.findItem(R.id.favs_menu_sort);
        if (item != null) {
            if (sortOrder == 3) {
                item.getSubMenu().findItem(R.id.fsFavoritesSortTypeYear).setChecked(true);
            } else if (sortOrder == 2) {
                item.getSubMenu().findItem(R.id.fsFavoritesSortTypeUpdates).setChecked(true);
            } else if (sortOrder == 1) {
                item.getSubMenu().findItem(R.id.fsFavoritesSortTypeAlpha).setChecked(true);
            } else {
                item.getSubMenu().findItem(R.id.fsFavoritesSortTypeDefault).setChecked(true);
            }
        }
    }


    @Override
    public Loader<LoaderResult<ArrayList<CategoryCount>>> onCreateLoader(int loaderId, Bundle bundle) {

        // Passes the current category and the stored tab name, defaulting to "all", to the loader.
        return new FavCategoryLoader(getApplicationContext(), category, AppConfig.getString(getApplicationContext(), "last_fav_tab_key", "all"));
    }


    @Override
    public void onLoadFinished(Loader<LoaderResult<ArrayList<CategoryCount>>> loader, LoaderResult<ArrayList<CategoryCount>> result) {
        // A result with code 201 is dropped once an adapter exists, so the current pages stay as
        // they are.
        if (result.getCode() == 201 && adapter != null)
            return;

        // The adapter is created once and reused across later loads, and only its settings and
        // data are replaced.
        if (adapter == null) {

            adapter = new SeasonPagerAdapter(getSupportFragmentManager(), getApplicationContext());
        }

        boolean showCount = AppConfig.getBoolean(getApplicationContext(), "favs_split_counter", Boolean.FALSE);
        adapter.setShowCount(showCount);
        if (category != null)
            adapter.setMediaId(category.getKey());

        // Setting the adapter again on every load makes the pager rebuild its pages for the new
        // data.
        viewPager.setAdapter(adapter);
        if (result != null) adapter.setSeasons(result.getData());
        if (tabLayout != null) {
            // The tab strip is hidden when there is at most one page, for example a single
            // CategoryCount.
            tabLayout.setVisibility(adapter.getCount() <= 1 ? View.GONE : View.VISIBLE);
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    public void onTabSelected(int position) {
        // This local variable shadows the category field. It is the CategoryCount on the selected
        // page, and only its name is stored.
        CategoryCount category = adapter.getSeasonItem(position);
        if (category != null) {
            lastTabKey = category.getName();
            AppConfig.putString(getApplicationContext(), "last_fav_tab_key", lastTabKey);
        }
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult<ArrayList<CategoryCount>>> loader) {

    }


    @Override
    protected int getLayoutId() {
        // isFixedLayout decides between two layouts. Both must provide the awesomepager and tabs
        // views that onCreate looks up.
        return isFixedLayout() ? R.layout.activity_favs_fixed : R.layout.activity_favs;
    }
    /**
     * Add drawer items
     */
    @Override
    protected void addDrawerItems(DrawerAdapter items) {
        // Each category gets the action "ACTION_FAV_CATEGORIES_" plus its key.
        // onDrawerItemSelected parses that key back out.
        FavCategory[] categories = CategoryUtils.getFavoriteCategories(getApplicationContext());
        items.add(new DrawerItem("ACTION_HOME", getString(R.string.menu_home), R.drawable.ic_movies));
        items.add(new DividerItem());
        for (FavCategory category : categories) {
            DrawerItem favItem = new DrawerItem("ACTION_FAV_CATEGORIES_" + category.getKey(), category.getName(), R.drawable.ic_bookmark_24dp);
            items.add(favItem);
        }
        items.add(new DividerItem());
        items.add(new DrawerItem("ACTION_HIST", getString(R.string.category_history), R.drawable.ic_history));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewPager = (ViewPager) findViewById(R.id.awesomepager);
        // Keeps up to three pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageMargin(UiUtils.dpToPx(BookmarksActivity.this, 16.0F));
        viewPager.addOnPageChangeListener(pageChangeListener);

        tabLayout = (TabLayout) findViewById(R.id.tabs);

        if (DeviceUtils.hasLollipopApi()) {
            getSupportActionBar().setElevation(0.f);
        }

        if (DeviceUtils.hasLollipopApi()) {
            tabLayout.setElevation(1.0F);
        }

        // The category is resolved in order from the saved state key, then the stored
        // "last_fav_cat" value, then "favorites". If no category has that key, the first listed
        // category is used.
        String categoryKey = null;
        if (savedInstanceState != null) {
            categoryKey = savedInstanceState.getString("category");
        }
        if (TextUtils.isEmpty(categoryKey))
            categoryKey = AppConfig.getString(getApplicationContext(), "last_fav_cat", "favorites");

        FavCategory[] categories = CategoryUtils.getFavoriteCategories(getApplicationContext());
        for (FavCategory category : categories) {
            if (category.getKey().equals(categoryKey)) {
                this.category = category;
                break;
            }
        }
        // With an empty category list, category stays null, and the title and loader calls then
        // skip their work.
        if (this.category == null && categories.length > 0) this.category = categories[0];

        updateCategoryTitle();

        // Reattaches an adapter that already exists on this instance so the tabs match the pager
        // before the loader delivers data.
        if (adapter != null) {
            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager);
        }

        // initLoader reuses an existing loader with this id, so its last result can be delivered
        // again rather than loading anew.
        LoaderManager.getInstance(this).initLoader(34155, null, this);
    }

    @Override
    protected void onDrawerItemSelected(DrawerItem menuItem) {

        if (menuItem.getAction().startsWith("ACTION_FAV_CATEGORIES_")) {
            // The key is the suffix after the prefix that addDrawerItems and updateCategoryTitle
            // build, so all three must use the same prefix.
            String key = menuItem.getAction().substring("ACTION_FAV_CATEGORIES_".length());
            FavCategory[] categories = CategoryUtils.getFavoriteCategories(getApplicationContext());
            for (FavCategory category : categories) {
                if (category.getKey().equals(key)) {
                    setCategory(category);
                    break;
                }
            }
        } else if (menuItem.getAction().equalsIgnoreCase("ACTION_REFRESH")) {
            startFavsSync();
        } else {
            super.onDrawerItemSelected(menuItem);
        }
        // Runs after every branch so the drawer check and title reflect the current category, even
        // when the selection was not a category.
        updateCategoryTitle();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.favs_menu, menu);

        // The refresh item is always hidden here, although onOptionsItemSelected still handles it.
        MenuItem item = menu.findItem(R.id.menu_refresh);
        if (item != null) {
            item.setVisible(false);
        }
        checkSortMenuItem(menu);

        return super.onCreateOptionsMenu(menu);
    }


    protected void onNavDrawerReady() {
    }


    @Override
    protected void onStart() {
        super.onStart();
        updateCategoryTitle();
    }

    @Override
    protected void focusDrawerContent() {
        if (viewPager != null) viewPager.requestFocus(View.FOCUS_DOWN);
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem searchItem = menu.findItem(R.id.menu_search);
        if (searchItem != null) {
            // The search icon shows a microphone when voice search is enabled and a magnifier
            // otherwise.
            int searchIcon = VoiceSearchKt.isVoiceSearchEnabled(BookmarksActivity.this)
                    ? R.drawable.ic_keyboard_voice_24dp
                    : R.drawable.ic_search_24dp;

            searchItem.setIcon(searchIcon);
        }

        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_refresh) {
            startFavsSync();
            return true;
        } else if (id == R.id.menu_search) {
            FSApp.openSearch(this);
            return true;
        } else if (id == R.id.fsFavoritesSortTypeDefault) {
            setSortOrder(0);
            return true;
        } else if (id == R.id.fsFavoritesSortTypeUpdates) {
            setSortOrder(2);
            return true;
        } else if (id == R.id.fsFavoritesSortTypeAlpha) {
            setSortOrder(1);
            return true;
        } else if (id == R.id.fsFavoritesSortTypeYear) {
            setSortOrder(3);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (category != null) {
            // onCreate reads this key back under the same "category" name.
            outState.putString("category", category.getKey());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Removes the listener added in onCreate so the pager no longer calls back into this
        // activity.
        if (viewPager != null) viewPager.removeOnPageChangeListener(pageChangeListener);
        super.onDestroy();
    }

    @Override
    public boolean onSearchRequested() {
        // Opening search and showing the voice hint consume the request, so returning true stops
        // default search handling.
        FSApp.openSearch(this);
        VoiceSearchKt.showVoiceSearchHint(BookmarksActivity.this);
        return true;
    }
}
