package com.minovex.fs.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.minovex.fs.FSApp;
import com.minovex.fs.ads.InterstitialManager;
import com.minovex.fs.film.FilmLookup;
import com.minovex.fs.source.FilmSourceResolver;
import com.minovex.fs.ui.adapters.TabInfo;
import com.minovex.fs.ui.adapters.TabPagerAdapter;
import com.minovex.fs.ui.fragments.FilmDetailsFragment;
import com.minovex.fs.ui.fragments.FilmDetailsFragment2;
import com.minovex.fs.ui.fragments.ShowContainerFragment;
import com.minovex.fs.ui.fragments.TorrentsFragment;
import com.minovex.fs.ui.fragments.VideosFragment;
import com.minovex.fs.util.PlaybackTracker;
import com.minovex.fs.util.UrlUtils;
import com.peldavel.conf.AppConfig;
import com.trello.rxlifecycle3.android.ActivityEvent;

import app.favorites.FavoriteScheduler;
import app.features.FeatureFlags;
import dkc.video.beta_vbox.R;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.FilmWithRefs;
import dkc.video.services.entities.ShowStatus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Film screen. The film from the "item" extra (or only its "itemUrl") is loaded through
 * FilmSourceResolver, then shown in tabs: details, the series video browser or the movie's videos,
 * and torrents when they are enabled. The menu adds it to the favorites or shares its link.
 */
public class FilmActivity extends BaseActivity implements FilmDetailsFragment.FilmProvider, Refreshable {

    private final CompositeDisposable disposables = new CompositeDisposable();
    private Film film;
    private String itemUrl;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    private void showFilm(Film loaded) {
        film = loaded;
        hideProgress(true);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(film.getName());
            if (!TextUtils.isEmpty(film.getOriginalName()))
                getSupportActionBar().setSubtitle(film.getOriginalName());
        }
        TabPagerAdapter adapter = new TabPagerAdapter(this, getSupportFragmentManager());
        adapter.addPage(new TabInfo("details", getString(R.string.tab_details), FilmDetailsFragment2.class, null));
        if (FilmLookup.isSeries(film)) {
            ShowStatus status = film instanceof FilmWithRefs ? ((FilmWithRefs) film).getShowStatus() : null;
            Bundle args = new Bundle();
            args.putInt("seasons", status != null && status.getLastSeason() > 0 ? status.getLastSeason() : 1);
            adapter.addPage(new TabInfo("videos", getString(R.string.tab_videos), ShowContainerFragment.class, args));
        } else
            adapter.addPage(new TabInfo("videos", getString(R.string.tab_videos), VideosFragment.class, null));
        if (FeatureFlags.isTorrentsEnabled(getApplicationContext())
                && AppConfig.getBoolean(getApplicationContext(), "enable_torrents", AppConfig.getBoolean(getApplicationContext(), "trrenabledbydef", false)))
            adapter.addPage(new TabInfo("torrents", getString(R.string.tab_torrents), TorrentsFragment.class, null));
        viewPager.setAdapter(adapter);
        if ("VIDEOS_TAB".equals(getIntent().getStringExtra("intent_extra_data_key")) && adapter.getCount() > 1)
            viewPager.setCurrentItem(1);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void showError() {
        hideProgress(true);
        findViewById(R.id.error_view).setVisibility(View.VISIBLE);
    }

    private void hideProgress(boolean hide) {
        findViewById(R.id.progressbar).setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    @Override
    public void reload() {
        hideProgress(false);
        findViewById(R.id.error_view).setVisibility(View.GONE);
        disposables.clear();
        disposables.add(FilmSourceResolver.findFilm(getApplicationContext(), itemUrl, film, film != null ? film.getSourceId() : 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .firstElement()
                .subscribe(this::showFilm, throwable -> {
                    timber.log.Timber.e(throwable);
                    showError();
                }, this::showError));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_film;
    }

    @Override
    public Film getFilm() {
        return film;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewPager = (ViewPager) findViewById(R.id.awesomepager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        Bundle args = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (args != null) {
            film = (Film) args.getSerializable("item");
            itemUrl = args.getString("itemUrl");
        }
        if (TextUtils.isEmpty(itemUrl) && film != null)
            itemUrl = film.getUrl();
        reload();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.film_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (film != null && item.getItemId() == R.id.menu_favorite)
            return FavoriteScheduler.scheduleFavorite(getApplicationContext(), "favorites", film, true);
        if (film != null && item.getItemId() == R.id.menu_share) {
            UrlUtils.shareText(film.getUrl(), this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onPlayerResult(this, film, requestCode, resultCode, data);
    }

    /**
     * The fragments' PlaybackLauncher starts the pre-roll ad (26517) and players (request code =
     * player id) from the host activity. After the ad, the shown page's fragments (and their inner
     * fragments) get the result and continue playback; a player's result stores its position.
     */
    static void onPlayerResult(FragmentActivity activity, Film film, int requestCode, int resultCode, Intent data) {
        if (requestCode != 26517)
            ((FSApp) activity.getApplication()).getPrefsHelper().collectPlayedVideos(film,
                    PlaybackTracker.parseResumeState(requestCode, resultCode, activity, data));
        else if (InterstitialManager.handlePlayerResult(activity, requestCode, resultCode))
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
                if (fragment.isMenuVisible()) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                    for (Fragment inner : fragment.getChildFragmentManager().getFragments())
                        inner.onActivityResult(requestCode, resultCode, data);
                }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.clear();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (film != null)
            outState.putSerializable("item", film);
        outState.putString("itemUrl", itemUrl);
        super.onSaveInstanceState(outState);
    }
}
