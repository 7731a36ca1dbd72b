/*
 * Runs a text-query search for one source id through the persistent torrent cache, then cleans the
 * results: errors become an empty stream, filter settings are applied, and empty lists are
 * dropped.
 */
package com.minovex.fs.film;

import dkc.video.services.entities.TorrentVideo;

import io.reactivex.functions.Function;
import io.rx_cache2.DynamicKey;
import io.rx_cache2.EvictDynamicKey;

import java.util.List;

import app.cache.torrent.TorrentCache;

class IdSourceTorrentsMapper implements Function<Integer, io.reactivex.Observable<List<TorrentVideo>>> {
    final IdTorrentsMapper idMapper;

    IdSourceTorrentsMapper(IdTorrentsMapper idMapper) {
        this.idMapper = idMapper;
    }

    @Override
    public io.reactivex.Observable<List<TorrentVideo>> apply(Integer sourceId) {
        final TorrentCache cache = idMapper.searcher.torrentCache;
        final io.reactivex.Observable<List<TorrentVideo>> source =
                idMapper.searcher.searchBySource(sourceId, idMapper.query);
        // Key combines query and source, e.g. query "matrix" and source 33 give
        // "torrents_matrix_33", so each pair is cached on its own.
        final DynamicKey key =
                new DynamicKey(String.format("torrents_%s_%d", idMapper.query, sourceId));
        // A true forceUpdate evicts the cached entry for this key, so the search runs again.
        final EvictDynamicKey ep = new EvictDynamicKey(idMapper.forceUpdate);

        return cache.getTorrents(source, key, ep)
                .onErrorResumeNext(io.reactivex.Observable.<List<TorrentVideo>>empty())
                .map(new IdTorrentFilterStep(this))
                .filter(new IdNonEmptyFilter(this));
    }
}
