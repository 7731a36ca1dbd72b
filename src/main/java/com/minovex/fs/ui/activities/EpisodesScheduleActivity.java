/*
 * Shows a TV show's episode schedule as one tab per season. The Film, and optionally a cached
 * ShowSchedule, come from saved state or from the intent extras. onCreate restores state first. It
 * then shows the stored schedule, shows the error view for a stored empty one, or fetches the
 * schedule in the background through ShowScheduleLoader and renders it on the main thread.
 * showSeasons builds a SeasonsPagerAdapter over the schedule's seasons, with one ScheduleFragment
 * per season, and preselects the tab for seasonNum. Child fragments read the Film through the
 * FilmProvider interface.
 */
package com.minovex.fs.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.minovex.fs.FSApp;
import com.minovex.fs.film.ShowScheduleLoader;
import com.minovex.fs.ui.fragments.FilmDetailsFragment;
import com.minovex.fs.ui.fragments.ScheduleFragment;
import com.minovex.fs.util.DeviceUtils;
import com.google.android.material.tabs.TabLayout;
import com.trello.rxlifecycle3.android.ActivityEvent;

import dkc.video.beta_vbox.R;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.ItemsResponse;
import dkc.video.services.entities.ShowSchedule;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.Observable;

import java.util.ArrayList;

public class EpisodesScheduleActivity extends BaseActivity implements FilmDetailsFragment.FilmProvider {

    /**
     * Holds the schedule request. It is cleared before each new request and on destroy, so at most
     * one fetch stays subscribed.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private Film film;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Null means not loaded yet, and onCreate then fetches. An empty schedule is kept and saved,
     * so a recreated activity shows the error view instead of fetching again.
     */
    private ShowSchedule schedule = null;
    /**
     * Season whose tab is preselected. Values of 0 or below leave the first tab selected.
     */
    private int seasonNum = 0;
    private int episodeNum = 0;
    private String kpId;

    private void showSeasons() {
        SeasonsPagerAdapter adapter = new SeasonsPagerAdapter(
                getSupportFragmentManager(), schedule.getItems(), film, getString(R.string.season_num));
        viewPager.setAdapter(adapter);
        // Finds the page whose season number equals seasonNum. For example, seasons [1, 2, 3] with
        // seasonNum 3 give idx 2. A match at index 0, or no match, leaves the pager on its default
        // first page, so setCurrentItem is only needed when idx > 0.
        if (schedule != null && seasonNum > 0) {
            int idx = 0;
            for (int i = 0; i < schedule.size(); i++) {
                if (seasonNum == schedule.get(i).getSeason()) {
                    idx = i;
                    break;
                }
            }
            if (idx > 0 && schedule.size() > idx)
                viewPager.setCurrentItem(idx);
        }
        // Called after the adapter is set, because the tabs are built from the adapter's page
        // titles.
        tabLayout.setupWithViewPager(viewPager);
    }

    private Observable<ShowSchedule> fetchSchedule() {
        // With no Film there is nothing to look up. The empty stream becomes an empty default
        // schedule in requestSchedule and ends in the error view.
        if (film == null) return Observable.empty();
        return ShowScheduleLoader.getSchedule(getApplicationContext(), film);
    }

    /**
     * Handles the Up button. It reopens the parent item when the launcher passed a parentItemUrl
     * extra, and finishes this screen in every case.
     */
    private void openParent() {
        Bundle args = getIntent().getExtras();
        String url = null;
        if (args != null && args.containsKey("parentItemUrl")) {
            url = args.getString("parentItemUrl");
        }
        if (!TextUtils.isEmpty(url))
            FSApp.openFilmWithUrl(this, null, url, film);
        finish();
    }

    private void restoreState(Bundle savedInstanceState) {
        // On a fresh start this falls back to the launching intent's extras, so the same keys
        // serve both the intent and a saved bundle.
        if (savedInstanceState == null && getIntent() != null)
            savedInstanceState = getIntent().getExtras();
        if (savedInstanceState != null) {
            film = (Film) savedInstanceState.getSerializable("item");
            schedule = (ShowSchedule) savedInstanceState.getSerializable("schedule");
            // Defaults to -1 when the key is absent, which showSeasons treats like 0: no tab is
            // preselected.
            seasonNum = savedInstanceState.getInt("seasonNum", -1);
            episodeNum = savedInstanceState.getInt("episodeNum", 0);
            if (savedInstanceState.containsKey("kpId"))
                kpId = savedInstanceState.getString("kpId");
        }
        // The title is the film's name, and its original name becomes the subtitle when present.
        if (getSupportActionBar() == null || film == null) return;
        getSupportActionBar().setTitle(film.getName());
        if (!TextUtils.isEmpty(film.getOriginalName()))
            getSupportActionBar().setSubtitle(film.getOriginalName());
    }

    private void requestSchedule() {
        disposables.clear();
        disposables.add(fetchSchedule()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .single(new ShowSchedule())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BiConsumer<ShowSchedule, Throwable>() {
                    @Override
                    public void accept(ShowSchedule schedule, Throwable throwable) throws Exception {
                        if (throwable != null) timber.log.Timber.e(throwable);
                        // On error the schedule argument is null, so a failure and an empty result
                        // both end in the error view.
                        if (schedule != null && schedule.size() > 0)
                            showSchedule(schedule);
                        else showError();
                    }
                }));
    }

    private void showError() {
        hideProgress(true);
        findViewById(R.id.error_view).setVisibility(View.VISIBLE);
    }

    private void showSchedule(ShowSchedule schedule) {
        hideProgress(true);
        // Stored so that onSaveInstanceState keeps it and a recreated activity skips the network
        // call.
        this.schedule = schedule;
        showSeasons();
    }

    private void hideProgress(boolean hide) {
        findViewById(R.id.progressbar).setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_schedule;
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
        if (DeviceUtils.hasLollipopApi()) {
            getSupportActionBar().setElevation(0f);
            tabLayout.setElevation(1f);
        }

        restoreState(savedInstanceState);

        // Three cases. Nothing cached: fetch with the progress bar shown. A cached empty schedule:
        // go straight to the error view. A cached non-empty schedule: show it immediately.
        if (schedule == null) {
            hideProgress(false);
            requestSchedule();
        } else if (schedule.size() == 0) {
            showError();
        } else {
            hideProgress(true);
            showSeasons();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                openParent();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (film != null)
            outState.putSerializable("item", film);
        outState.putInt("seasonNum", seasonNum);
        outState.putInt("episodeNum", episodeNum);
        if (kpId != null)
            outState.putString("kpId", kpId);
        if (schedule != null)
            outState.putSerializable("schedule", schedule);
        super.onSaveInstanceState(outState);
    }

    /**
     * Pages over the season list, creating one ScheduleFragment per season from that season's
     * items.
     */
    private static class SeasonsPagerAdapter extends FragmentPagerAdapter {

        private final ArrayList<ShowSchedule.Season> seasons;
        private final String titleFormat;

        public SeasonsPagerAdapter(FragmentManager fm, ArrayList<ShowSchedule.Season> seasons, Film film, String titleFormat) {
            super(fm);
            this.seasons = seasons;
            this.titleFormat = titleFormat;
        }

        @Override
        public int getCount() {
            return seasons != null ? seasons.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A null list or an out-of-range position gives the title "NA" instead of throwing.
            ShowSchedule.Season season = seasons != null && seasons.size() > position
                    ? seasons.get(position)
                    : null;
            // titleFormat is a format string that takes the season number. For example, a format
            // "Season %d" with season 2 gives "Season 2".
            return season != null
                    ? String.format(titleFormat, season.getSeason())
                    : "NA";
        }

        @Override
        public Fragment getItem(int position) {
            // A Season is used here as an ItemsResponse, and its items become the fragment's
            // episode list. An out-of-range position yields null.
            ItemsResponse season = seasons != null && seasons.size() > position
                    ? seasons.get(position)
                    : null;
            return season != null ? ScheduleFragment.newInstance(season.getItems()) : null;
        }

    }
}
