/*
 * Shows a list of recommended films in an ItemsFragment, under an action bar titled with a film's
 * name, with an ad view run alongside the activity lifecycle. The film, the item list and the
 * subtitle come from the saved state or the launching intent's extras. onSaveInstanceState writes
 * them back under the same keys, and the same bundle is handed to the fragment as its arguments.
 * The ad manager is created in onCreate after the content is set up, then paused, resumed and
 * destroyed together with the activity.
 */
package com.minovex.fs.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import com.minovex.fs.ads.AdManager;
import com.minovex.fs.ui.fragments.ItemsFragment;

import dkc.video.beta_vbox.R;
import dkc.video.services.entities.Film;
import dkc.video.services.kp.model.KPFilm;

import java.util.ArrayList;

public class KPRecommendations extends BaseActivity {
    private AdManager adManager;
    ArrayList<KPFilm> items;
    Film film;
    String title = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initContent(savedInstanceState);
        adManager = new AdManager();
        adManager.init(this, findViewById(R.id.adview));
    }

    private void initContent(Bundle savedInstanceState) {
        // Saved state takes precedence over the intent extras, so after recreation the values
        // written by onSaveInstanceState are reused. When neither exists, args stays null, items
        // and film stay null and title stays empty.
        Bundle args = savedInstanceState != null ? savedInstanceState
                : getIntent() != null ? getIntent().getExtras() : null;

        if (args != null) {
            items = (ArrayList<KPFilm>) args.getSerializable("items");
            film = (Film) args.getSerializable("item");
            // The default subtitle is used whenever the bundle holds no value for "title".
            title = args.getString("title",
                    getString(R.string.tab_kp_recommendations));
        }

        // Without a film, the action bar title and subtitle are left untouched even though title
        // was read.
        if (film != null) {
            getSupportActionBar().setTitle(film.getName());
            getSupportActionBar().setSubtitle(title);
        }

        ItemsFragment fragment = (ItemsFragment) getSupportFragmentManager().findFragmentById(R.id.detailsContainer);
        // After recreation the fragment manager has already restored the fragment in
        // detailsContainer, so a new one is added only on first creation. Adding it again would
        // stack a duplicate over it.
        if (fragment == null) {
            fragment = new ItemsFragment();
            fragment.setArguments(args);
            FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
            tx.add(R.id.detailsContainer, fragment);
            tx.commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adManager != null)
            adManager.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button simply finishes this activity and does not navigate to a parent
        // screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adManager != null)
            adManager.pause(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_items;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adManager != null)
            adManager.resume(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A key is written only for a non-null value, and these are the same keys initContent
        // reads. A missing key therefore falls back exactly as a missing intent extra would.
        if (items != null)
            outState.putSerializable("items", items);
        if (film != null)
            outState.putSerializable("item", film);
        if (title != null)
            outState.putString("title", title);
        super.onSaveInstanceState(outState);
    }
}
