/*
 * Applies the shared torrent filter settings to each list of film results before empty lists are
 * dropped; the settings are refreshed in the TorrentSearcher constructor.
 */
package com.minovex.fs.film;

import dkc.video.hdbox.torrents.Filters;
import dkc.video.hdbox.torrents.TorrentFilters;
import dkc.video.services.entities.TorrentVideo;

import io.reactivex.functions.Function;

import java.util.List;

class TorrentFilterStep implements Function<List<TorrentVideo>, List<TorrentVideo>> {
    TorrentFilterStep(SourceTorrentsMapper sourceMapper) {
    }

    @Override
    public List<TorrentVideo> apply(List<TorrentVideo> list) throws Exception {
        return TorrentFilters.applyFilters(list,
                Filters.Companion.getSettings());
    }
}
