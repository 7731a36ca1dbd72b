/*
 * Lists torrents for the film returned by getCurrentFilm: results come from TorrentSearcher, a tap
 * opens one through TorrentLauncher, and marking an item unseen goes through a PlaybackLauncher
 * built in onActivityCreated and released in onDestroyView. When there is no current film, no
 * helper is created, loaded items are discarded, and unmarking only refreshes the adapter.
 */
package com.minovex.fs.ui.fragments;

import android.os.Bundle;

import com.minovex.fs.FSApp;
import com.minovex.fs.film.TorrentSearcher;
import com.minovex.fs.util.PlaybackLauncher;
import com.minovex.fs.util.TorrentLauncher;

import dkc.video.services.entities.Film;
import dkc.video.services.entities.TorrentVideo;

import java.util.List;

import timber.log.Timber;

public class TorrentsFragment extends BaseTorrentFragment {

    private PlaybackLauncher torrentsHelper;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Film film = getCurrentFilm();
        if (film != null) {
            // The helper exists only when a film is present, so every later use checks it for
            // null.
            torrentsHelper = new PlaybackLauncher(getActivity(),
                    film, ((FSApp)getActivity().getApplication()).getPrefsHelper(), null);
        }
    }

    @Override
    protected void addItems(List<TorrentVideo> items) {
        // Items that arrive without a current film are dropped rather than added.
        if (getCurrentFilm() == null) return;
        super.addItems(items);
    }

    @Override
    public void onDestroyView() {
        if(torrentsHelper != null) {
            // The helper is released before the base view teardown.
            torrentsHelper.release();
        }
        super.onDestroyView();
    }

    @Override
    protected void onSearchError(Throwable error) {
        Film film = getCurrentFilm();
        // The error is logged under the film name only when a film is known; the base handling
        // runs either way.
        if(film != null)
            Timber.e(error, film.getName());
        super.onSearchError(error);
    }

    @Override
    protected void unmarkSeen(TorrentVideo item) {
        if(torrentsHelper != null) {
            torrentsHelper.markUnseen(item, true);
        }
        // The adapter is refreshed even without a helper.
        refreshAdapter();
    }

    @Override
    protected void openVideo(TorrentVideo item) {
        if(item != null)
            TorrentLauncher.openTorrent(getActivity(), item, getCurrentFilm());
    }

    @Override
    protected io.reactivex.Observable<List<TorrentVideo>> loadTorrents(boolean reload) {
        // Each call builds a new searcher on the application context and passes the reload flag
        // through unchanged.
        return new TorrentSearcher(getActivity().getApplicationContext())
                .searchFilmTorrents(getCurrentFilm(), reload);
    }
}
