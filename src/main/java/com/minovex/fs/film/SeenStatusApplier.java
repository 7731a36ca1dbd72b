/*
 * Copies stored watch-history values onto film search results, changing the list in place. Each
 * entry whose lower-cased id is a key in the history map gets that value as its seen mark.
 */
package com.minovex.fs.film;

import dkc.video.services.entities.TorrentVideo;

import io.reactivex.functions.Function;

import java.util.List;
import java.util.Map;

import com.minovex.fs.database.WatchHistoryDb;

class SeenStatusApplier implements Function {
    final SourceTorrentsMapper sourceMapper;

    SeenStatusApplier(SourceTorrentsMapper sourceMapper) {
        this.sourceMapper = sourceMapper;
    }

    /**
     * Needs a non-empty list, which NonEmptyFilter ensures upstream; only the first item's source
     * id is used for the lookup.
     */
    public List<TorrentVideo> applySeenStatus(List<TorrentVideo> data) {
        TorrentVideo file = data.get(0);
        Map<String, Long> wh = new WatchHistoryDb(sourceMapper.filmMapper.searcher.context)
                .getWatchedFiles(file.getSourceId(), sourceMapper.filmMapper.film);
        if (wh != null) {
            for (TorrentVideo torr : data) {
                if (wh.containsKey(torr.getId().toLowerCase()))
                    torr.setSeen(wh.get(torr.getId()
                            .toLowerCase()));
            }
        }
        return data;
    }

    @Override
    public Object apply(Object list) throws Exception {
        return applySeenStatus((List<TorrentVideo>) list);
    }
}
