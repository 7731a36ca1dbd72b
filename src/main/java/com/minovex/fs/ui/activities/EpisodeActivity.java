package com.minovex.fs.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.minovex.fs.FSApp;
import com.minovex.fs.film.ShowScheduleLoader;
import com.minovex.fs.ui.adapters.EpisodePagerAdapter;
import com.minovex.fs.ui.fragments.FilmDetailsFragment;
import com.trello.rxlifecycle3.android.ActivityEvent;

import dkc.video.beta_vbox.R;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.ShowSchedule;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Episode details of a series, one page per episode of the schedule, opened at the requested
 * episode (by season and number, or by its TVDB id).
 */
public class EpisodeActivity extends BaseActivity implements FilmDetailsFragment.FilmProvider {

    private final CompositeDisposable disposables = new CompositeDisposable();
    private Film film;
    private int seasonNum;
    private int episodeNum;
    private String tvDbId;
    private String tvDbEpisodeId;
    private ViewPager viewPager;
    private EpisodePagerAdapter adapter;

    private Observable<List<ShowSchedule.Episode>> fetchEpisodes() {
        if (film == null) return Observable.empty();
        if (seasonNum > 0 && TextUtils.isEmpty(tvDbEpisodeId))
            return ShowScheduleLoader.getSeason(getApplicationContext(), film, seasonNum)
                    .map(season -> (List<ShowSchedule.Episode>) season.getItems());
        Observable<ShowSchedule> schedule = TextUtils.isEmpty(tvDbId)
                ? ShowScheduleLoader.getSchedule(getApplicationContext(), film)
                : ShowScheduleLoader.getScheduleByTvdbId(getApplicationContext(), tvDbId, film);
        return schedule.map(s -> {
            List<ShowSchedule.Episode> episodes = new ArrayList<>();
            for (ShowSchedule.Season season : s.getItems())
                episodes.addAll(season.getItems());
            return episodes;
        });
    }

    private void showEpisodes(List<ShowSchedule.Episode> episodes) {
        findViewById(R.id.progressbar).setVisibility(View.GONE);
        adapter.setEpisodes(episodes);
        int position = -1;
        if (!TextUtils.isEmpty(tvDbEpisodeId)) {
            for (int i = 0; i < episodes.size(); i++)
                if (tvDbEpisodeId.equals(episodes.get(i).getId())) position = i;
        } else {
            position = adapter.findPosition(seasonNum, episodeNum);
        }
        if (position > 0) viewPager.setCurrentItem(position);
    }

    private void showError() {
        findViewById(R.id.progressbar).setVisibility(View.GONE);
        findViewById(R.id.error_view).setVisibility(View.VISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_episode;
    }

    @Override
    public Film getFilm() {
        return film;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getIntent().getExtras();
        if (args != null) {
            film = (Film) args.getSerializable("item");
            seasonNum = args.getInt("seasonNum", 0);
            episodeNum = args.getInt("episodeNum", 0);
            tvDbId = args.getString("tvDbId");
            tvDbEpisodeId = args.getString("tvDbEpisodeId");
        }
        if (film != null && getSupportActionBar() != null)
            getSupportActionBar().setTitle(film.getName());
        viewPager = (ViewPager) findViewById(R.id.pager);
        adapter = new EpisodePagerAdapter(this, film);
        viewPager.setAdapter(adapter);
        disposables.add(fetchEpisodes()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .firstElement()
                .subscribe(this::showEpisodes, throwable -> {
                    timber.log.Timber.e(throwable);
                    showError();
                }, this::showError));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Goes back to the series screen when it was not the caller.
            String url = getIntent().getStringExtra("parentItemUrl");
            if (!TextUtils.isEmpty(url))
                FSApp.openFilmWithUrl(this, null, url, film);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
