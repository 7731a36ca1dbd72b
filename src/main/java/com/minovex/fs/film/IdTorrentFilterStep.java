/*
 * Applies the shared torrent filter settings to each list of text-query results; these are the
 * settings TorrentSearcher refreshes from the context when it is constructed.
 */
package com.minovex.fs.film;

import dkc.video.hdbox.torrents.Filters;
import dkc.video.hdbox.torrents.TorrentFilters;
import dkc.video.services.entities.TorrentVideo;

import io.reactivex.functions.Function;

import java.util.List;

class IdTorrentFilterStep implements Function<List<TorrentVideo>, List<TorrentVideo>> {
    IdTorrentFilterStep(IdSourceTorrentsMapper sourceMapper) {
    }

    @Override
    public List<TorrentVideo> apply(List<TorrentVideo> list) throws Exception {
        return TorrentFilters.applyFilters(list, Filters.Companion.getSettings());
    }
}
