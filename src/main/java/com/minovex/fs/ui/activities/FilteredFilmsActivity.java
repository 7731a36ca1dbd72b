/*
 * Shows the catalog for one category, optionally narrowed by a list of FilmRef filters. The
 * catalog lives in a fragment supplied by CatalogHelper, with a banner ad and a search action in
 * the menu. applyIntent resolves the category and filters, sets the action bar title and subtitle,
 * and swaps in a fresh catalog fragment. It runs on create and again for each new intent.
 */
package com.minovex.fs.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.minovex.fs.FSApp;
import com.minovex.fs.ads.InterstitialManager;
import com.minovex.fs.entities.Category;
import com.minovex.fs.source.CatalogHelper;
import com.minovex.fs.util.CategoryUtils;

import dkc.video.beta_vbox.R;
import dkc.video.services.entities.FilmRef;

import app.ui.VoiceSearchKt;

import java.util.ArrayList;

public class FilteredFilmsActivity extends BaseActivity {

    protected ArrayList<FilmRef> filters;
    protected Category category;
    private InterstitialManager adHelper;

    /**
     * For the category id, saved state wins over the intent, and -1 from either falls back to the
     * app's default category. Filters are always read from the intent, even after recreation,
     * because only the category is saved.
     */
    private void applyIntent(Bundle savedInstanceState, Intent intent) {
        int catId = -1;
        if (savedInstanceState != null)
            catId = savedInstanceState.getInt("category", -1);
        else if (intent != null)
            catId = intent.getIntExtra("category", -1);

        if ( catId == -1) {
            catId = CategoryUtils.getDefaultCategoryId(getApplicationContext());
        }
        category = CategoryUtils.findCategoryById(catId, CatalogHelper.getCategories(this));
        if (intent != null)
            filters = (ArrayList<FilmRef>) intent.getSerializableExtra("filters");

        // When the category lookup yields null, the title is left unchanged and showCategory does
        // nothing.
        if ( category != null )
            getSupportActionBar().setTitle(category.getName());

        // The subtitle is cleared when there are no filters, so a new intent doesn't keep the
        // previous one.
        if ( filters != null && filters.size() > 0 )
            getSupportActionBar().setSubtitle(FilmRef.asString(filters));
        else
            getSupportActionBar().setSubtitle("");

        showCategory(category);
    }

    /**
     * The fragment gets the category id and filters as arguments and replaces whatever is in
     * detailsContainer. Nothing happens if the provider returns no fragment.
     */
    protected void showCategory(Category category) {
        if (category == null)
            return;

        Bundle args = new Bundle();
        args.putInt("categoryId", category.getId());
        args.putSerializable("filters", filters);

        Fragment fragment = CatalogHelper.getCatalogProvider(getApplicationContext());
        if (fragment == null) return;

        fragment.setArguments(args);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        ft.replace(R.id.detailsContainer, fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyIntent(savedInstanceState, getIntent());

        adHelper = new InterstitialManager();
        adHelper.attachBanner(this, findViewById(R.id.adview));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.home_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adHelper != null)
            adHelper.releaseBanner();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent runs first, so later getIntent calls see the new filters. Passing null state
        // makes the new intent's category take effect.
        setIntent(intent);
        applyIntent(null, intent);
        super.onNewIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_search:
                FSApp.openSearch(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onHostResumed in onResume: the ad helper is notified on every pause, not only
        // on destroy.
        if (adHelper != null)
            adHelper.onHostDestroyed(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_search);
        if (item != null)
            item.setIcon(VoiceSearchKt.isVoiceSearchEnabled(this) ? R.drawable.ic_keyboard_voice_24dp : R.drawable.ic_search_24dp);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adHelper != null)
            adHelper.onHostResumed(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the category id is saved; the filters come back from the intent.
        if (category != null)
            outState.putInt("category", category.getId());
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onSearchRequested() {
        FSApp.openSearch(this);
        VoiceSearchKt.showVoiceSearchHint(this);
        return true;
    }

    @Override
    public void startActivity(Intent intent) {
        // Search intents launched from here carry the current category under the "category" extra.
        if (Intent.ACTION_SEARCH.equals(intent.getAction()))
            intent.putExtra("category", category);
        super.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_items;
    }

}
