/*
 * Searches torrents for a text query and lists the results through the base torrent fragment. The
 * query is read in onCreate from saved state or arguments and saved under "query", and
 * loadTorrents passes it with the reload flag to TorrentSearcher. Opening a result hands it to
 * TorrentLauncher.
 */
package com.minovex.fs.ui.fragments;

import android.os.Bundle;

import com.minovex.fs.film.TorrentSearcher;
import com.minovex.fs.util.TorrentLauncher;

import dkc.video.services.entities.TorrentVideo;

import io.reactivex.Observable;

import java.util.List;

public class TorrentSearchFragment extends BaseTorrentFragment implements QueryProvider {

    /**
     * Starts empty and never becomes null, since readQueryArgs turns a missing value into "".
     */
    private String query = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readQueryArgs(savedInstanceState);
    }

    @Override
    protected void unmarkSeen(TorrentVideo video) {

    }

    @Override
    public String getQuery() {
        return query;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("query", getQuery());
    }

    @Override
    protected void openVideo(TorrentVideo video) {
        if (video != null)
            TorrentLauncher.openTorrent(getActivity(), video, null);
    }

    @Override
    protected Observable<List<TorrentVideo>> loadTorrents(boolean reload) {
        // Uses the application context for the searcher, and the reload flag comes from
        // loadVideos' refresh argument.
        return new TorrentSearcher(getActivity().getApplicationContext()).searchTorrents(getQuery(), reload);
    }

    protected void readQueryArgs(Bundle savedInstanceState) {
        // Saved state is preferred over the arguments, and with neither the query stays as it was.
        Bundle args = savedInstanceState;
        if (args == null)
            args = getArguments();
        if (args != null) {
            query = args.getString("query");
            if (query == null)
                query = "";
        }
    }
}
