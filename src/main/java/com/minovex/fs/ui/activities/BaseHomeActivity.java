/*
 * Home screen that shows one content category at a time in detailsContainer. onCreate resolves the
 * current category from saved state, the launch intent or the stored default, and keeps it in a
 * field. That field drives the toolbar title, the checked drawer entry and which fragment is
 * shown. A drawer entry whose action encodes a category id switches the category, persists it as
 * last_home_cat, and replaces the fragment only when its id differs. Subclasses supply the
 * category list, the fragment for ordinary categories and the options menu.
 */
package com.minovex.fs.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.MenuRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.minovex.fs.FSApp;
import com.minovex.fs.entities.Category;
import com.minovex.fs.source.CatalogHelper;
import com.minovex.fs.ui.fragments.CategoryIdProvider;
import com.minovex.fs.ui.fragments.FilmGridFragment;
import com.minovex.fs.ui.fragments.HistoryFragment;
import com.minovex.fs.util.CategoryUtils;
import com.peldavel.conf.AppConfig;

import app.ui.VoiceSearchKt;
import dkc.video.beta_vbox.R;
import security.license.LicenseChecker;

public abstract class BaseHomeActivity extends MainActivity {
    /**
     * Currently shown category: written in onCreate and by setCategory, and saved by id across
     * recreation.
     */
    private Category category;

    protected abstract @MenuRes int getMenuResId();

    @LayoutRes
    @Override
    protected int getLayoutId() {
        // The layout depends on the side-menu-fixed setting read by isFixedLayout.
        return isFixedLayout() ? R.layout.activity_home_fixed :  R.layout.activity_home;
    }

    protected abstract Category[] getCategories();

    protected abstract Fragment createCategoryFragment();

    @Override
    protected void addDrawerItems(DrawerAdapter mAdapter) {
        // Ordinary categories come first, then a divider, then the special ones. Each action is
        // ACTION_CATEGORIES_ plus the id, e.g. id 12 gives ACTION_CATEGORIES_12, which
        // onDrawerItemSelected parses back.
        Category[] categories = getCategories();
        for (Category category : categories) {
            if (CategoryUtils.isSpecialCategory(category)) continue;
            mAdapter.add(new DrawerItem("ACTION_CATEGORIES_" + Integer.toString(category.getId()), category.getName(), category.getIconId()));
        }
        mAdapter.add(new DividerItem());
        for (Category category : categories) {
            if (!CategoryUtils.isSpecialCategory(category)) continue;
            mAdapter.add(new DrawerItem("ACTION_CATEGORIES_" + Integer.toString(category.getId()), category.getName(), category.getIconId()));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // index 1 is out of bounds: a failed check ends in an exception
        int[] guard = new int[1];
        if (!new LicenseChecker().check(this)) {
            guard[1] = 6;
        }
        // Precedence is saved state, then the intent extra, then the configured default; -1 means
        // "not given" at each step.
        int catId = -1;
        if (savedInstanceState != null) {
            catId = savedInstanceState.getInt("category", -1);
        } else if (getIntent() != null) {
            catId = getIntent().getIntExtra("category", -1);
        }
        if (catId == -1) catId = CategoryUtils.getDefaultCategoryId(getApplicationContext());
        category = CategoryUtils.findCategoryById(catId, getCategories());
        // An id not found in the list falls back to the first category, so getCategories() must
        // not be empty.
        if (category == null) category = getCategories()[0];
        updateTitleForCategory();
        showCategoryFragment(category);
        // Typed keys with no other handler start a local search, which arrives in
        // onSearchRequested.
        setDefaultKeyMode(Activity.DEFAULT_KEYS_SEARCH_LOCAL);

        if (!new LicenseChecker().check(this)) {
            guard[1] = 6;
        }

        // The subtitle shows the name of the configured catalog.
        if (getSupportActionBar() != null) getSupportActionBar().setSubtitle(CatalogHelper.getCatalogName(CatalogHelper.getCatalogId(getApplicationContext())));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        @MenuRes int menuId = getMenuResId();


        getMenuInflater().inflate(menuId, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_search) {
            FSApp.openSearch(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_search);
        if (item != null) {
            // The icon reflects whether voice search is on; this reruns on each menu preparation,
            // including after invalidateOptionsMenu in applyCategory.
            item.setIcon(VoiceSearchKt.isVoiceSearchEnabled(this) ? R.drawable.ic_keyboard_voice_24dp : R.drawable.ic_search_24dp);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onDrawerItemSelected(DrawerItem item) {
        if (item.getAction().startsWith("ACTION_CATEGORIES_")) {
            // Skips the 18-character ACTION_CATEGORIES_ prefix. An id with no matching category
            // selects nothing.
            int catId = Integer.parseInt(item.getAction().substring(18));
            Category[] cats = getCategories();
            for (Category cat : cats) {
                if (cat.getId() == catId) {
                    handleCategorySelected(cat);
                    break;
                }
            }
        } else super.onDrawerItemSelected(item);
        // Runs after both branches, so the drawer check and title go back to the current category
        // even when the selection opened another screen.
        updateTitleForCategory();
    }

    private void updateTitleForCategory() {
        if (category != null) {
            setCheckedAction("ACTION_CATEGORIES_" + Integer.toString(category.getId()));
            getSupportActionBar().setTitle(category.getName());
        }
    }

    private void handleCategorySelected(Category cat) {
        // Ids 911 and 10 bypass setCategory. Id 10 opens through FSApp.openHomeCategory, leaving
        // this screen's category unchanged.
        if (cat.getId() == 911) {
            onSpecialCategory();
        } else if (cat.getId() == 10) {
            FSApp.openHomeCategory(this, 10);
        } else {
            setCategory(cat);
        }
    }

    private void onSpecialCategory() {
    }

    private void applyCategory() {
        if (category != null) {
            // Persisted so the drawer's home action can reopen this category later.
            AppConfig.putInt(getApplicationContext(), "last_home_cat", category.getId());
            showCategoryFragment(category);
            // adManager is inherited; on every category change its ad is paused and the options
            // menu is rebuilt.
            if (adManager != null) adManager.pauseAd();
            invalidateOptionsMenu();
        }
    }

    private void setCategory(Category category) {
        if (category == null) return;
        // Re-selecting the same id does nothing, avoiding a needless fragment swap and preference
        // write.
        if (this.category == null || this.category.getId() != category.getId()) {
            this.category = category;
            applyCategory();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back under the same key in onCreate.
        if (category != null) outState.putInt("category", category.getId());
        super.onSaveInstanceState(outState);
    }

    private void showCategoryFragment(Category category) {
        if (category == null) return;
        int currCatId = -1;
        // The shown category id comes from CategoryIdProvider or FilmGridFragment. Any other
        // fragment type compares as -1, so it is replaced.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.detailsContainer);
        if (fragment != null) {
            if (fragment instanceof CategoryIdProvider) {
                currCatId = ((CategoryIdProvider)fragment).getCategoryId();
            } else if (fragment instanceof FilmGridFragment) {
                currCatId = ((FilmGridFragment)fragment).getCategoryId();
            }
        }
        if (fragment == null || currCatId != category.getId()) {
            Bundle args = new Bundle();
            args.putInt("categoryId", category.getId());
            // Id 9 always gets a HistoryFragment; other ids use the subclass fragment. A null from
            // createCategoryFragment leaves the container unchanged. The new fragment gets its
            // category from the categoryId argument.
            Fragment newFragment = category.getId() == 9 ? new HistoryFragment() : createCategoryFragment();
            if (newFragment == null) return;
            newFragment.setArguments(args);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            ft.replace(R.id.detailsContainer, newFragment);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // The transaction is not added to the back stack, so Back does not return to the
            // previous category.
            ft.commit();
        }
    }

    @Override
    public boolean onSearchRequested() {
        // Like the menu item, this opens FSApp.openSearch, but it also shows the voice search hint
        // and reports the request as handled.
        FSApp.openSearch(this);
        VoiceSearchKt.showVoiceSearchHint(this);
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        updateTitleForCategory();
    }

    @Override
    public void recreate() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.detailsContainer);
        if (fragment != null) {
            FragmentTransaction st = getSupportFragmentManager().beginTransaction();
            st.remove(fragment);
            st.commit();
        }
        super.recreate();
    }

    @Override
    public void startActivity(Intent intent) {
        // Search intents started from this screen carry the current Category object under the
        // "category" extra.
        if (Intent.ACTION_SEARCH.equals(intent.getAction()))
            intent.putExtra("category", category);
        super.startActivity(intent);
    }

    @Override
    protected void focusDrawerContent() {
        // Replaces the base behaviour, which focuses the drawer layout's first child, so focus
        // lands in the category container when the drawer closes.
        findViewById(R.id.detailsContainer).requestFocus(View.FOCUS_DOWN);
    }
}
