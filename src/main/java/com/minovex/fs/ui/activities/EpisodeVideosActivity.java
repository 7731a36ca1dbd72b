package com.minovex.fs.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.minovex.fs.FSApp;
import com.minovex.fs.ui.fragments.FilmDetailsFragment;
import com.minovex.fs.ui.fragments.TranslationVideosFragment;

import dkc.video.beta_vbox.R;
import dkc.video.services.entities.Film;

/**
 * Videos of one episode (extras item, seasonNum, episodeNum, episodeTitle) in
 * TranslationVideosFragment.
 */
public class EpisodeVideosActivity extends BaseActivity implements FilmDetailsFragment.FilmProvider, Refreshable {

    private Film film;

    private void showVideos() {
        Fragment fragment = new TranslationVideosFragment();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.detailsContainer, fragment).commitAllowingStateLoss();
    }

    @Override
    public void reload() {
        showVideos();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_items;
    }

    @Override
    public Film getFilm() {
        return film;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        film = (Film) getIntent().getSerializableExtra("item");
        if (getSupportActionBar() != null) {
            String title = getIntent().getStringExtra("episodeTitle");
            if (film != null)
                getSupportActionBar().setTitle(film.getName());
            getSupportActionBar().setSubtitle(getString(R.string.episode_title, getIntent().getIntExtra("seasonNum", 0),
                    getIntent().getIntExtra("episodeNum", 0), TextUtils.isEmpty(title) ? "" : title));
        }
        if (savedInstanceState == null)
            showVideos();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The list loads once shown (setMenuVisibility); hosted alone, no pager shows it.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.detailsContainer);
        if (fragment != null) fragment.setMenuVisibility(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FilmActivity.onPlayerResult(this, film, requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            String url = getIntent().getStringExtra("parentItemUrl");
            if (!TextUtils.isEmpty(url))
                FSApp.openFilmWithUrl(this, null, url, film);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
