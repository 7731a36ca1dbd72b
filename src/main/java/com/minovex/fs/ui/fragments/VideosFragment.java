package com.minovex.fs.ui.fragments;

import android.content.Intent;
import android.os.Bundle;

import com.minovex.fs.FSApp;
import com.minovex.fs.film.VideoSources;
import com.minovex.fs.ui.adapters.SectionedAdapter;
import com.minovex.fs.ui.adapters.VideoAdapter;
import com.minovex.fs.util.PlaybackLauncher;
import app.i18n.LocaleHelper;
import app.links.billing.filmix.proplus.ProPlusPurchaser;

import dkc.video.services.entities.Film;
import dkc.video.services.entities.Video;

import java.util.ArrayList;

/**
 * Lists a movie's videos from the video sources. A tapped video plays through PlaybackLauncher.
 */
public class VideosFragment extends VideoSearchListFragment<Video> implements PlaybackLauncher.PlayCallback {

    private PlaybackLauncher videoActions;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Film film = getCurrentFilm();
        if (film != null)
            videoActions = new PlaybackLauncher(getActivity(), film, ((FSApp) getActivity().getApplication()).getPrefsHelper(), this);
    }

    @Override
    protected SectionedAdapter<Video> buildAdapter(ArrayList<Video> items) {
        return new VideoAdapter(items, LocaleHelper.getLangIndex(getActivity()));
    }

    @Override
    protected io.reactivex.Observable<Video> createSearchSource() {
        return new VideoSources(getActivity().getApplicationContext()).getVideos(getCurrentFilm(), 0, false);
    }

    @Override
    protected void onItemClicked(Video item, int position) {
        if (item == null || videoActions == null) return;
        if (ProPlusPurchaser.promptIfNeeded(getActivity(), item, dialog -> {
            videoActions.playVideoWithMode(item, 101, false);
            return null;
        })) return;
        videoActions.playVideoWithMode(item, 101, false);
    }

    @Override
    public void onPlayed(Video video) {
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passed on by the host activity after the pre-roll ad: playback continues.
        if (videoActions != null) videoActions.refresh();
    }

    @Override
    public void onDestroy() {
        if (videoActions != null) videoActions.release();
        super.onDestroy();
    }
}
