package com.minovex.fs.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.minovex.fs.ui.fragments.FilmGridFragment2;

import dkc.video.beta_vbox.R;
import dkc.video.services.entities.Film;

/**
 * Related films of a film: the "films" extra in a grid, titled with the film's name and the
 * "title" extra.
 */
public class RelatedFilms extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getIntent().getExtras();
        if (args != null) {
            Film film = (Film) args.getSerializable("item");
            if (film != null) {
                getSupportActionBar().setTitle(film.getName());
                getSupportActionBar().setSubtitle(args.getString("title", getString(R.string.tab_related_items)));
            }
        }
        if (getSupportFragmentManager().findFragmentById(R.id.detailsContainer) == null) {
            Fragment fragment = new FilmGridFragment2();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.detailsContainer, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_items;
    }
}
