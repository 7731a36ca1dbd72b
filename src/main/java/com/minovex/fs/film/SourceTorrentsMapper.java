/*
 * Runs one source's film search through the persistent torrent cache and post-processes the
 * results. Errors are logged and turned into an empty stream, filter settings are applied, empty
 * lists are dropped, and the remaining lists get watch-history marks. NonEmptyFilter must stay
 * before SeenStatusApplier, which reads the first element.
 */
package com.minovex.fs.film;

import dkc.video.services.entities.TorrentVideo;

import io.reactivex.functions.Function;
import io.rx_cache2.DynamicKey;
import io.rx_cache2.EvictDynamicKey;

import java.util.List;

import app.cache.torrent.TorrentCache;

class SourceTorrentsMapper implements Function<Integer, io.reactivex.Observable<List<TorrentVideo>>> {
    final FilmTorrentsMapper filmMapper;
    final TorrentBundle bundle;

    SourceTorrentsMapper(FilmTorrentsMapper filmMapper, TorrentBundle bundle) {
        this.filmMapper = filmMapper;
        this.bundle = bundle;
    }

    @Override
    public io.reactivex.Observable<List<TorrentVideo>> apply(Integer sourceId) {
        final TorrentCache cache = filmMapper.searcher.torrentCache;
        final io.reactivex.Observable<List<TorrentVideo>> source =
                filmMapper.searcher.searchBySourceFilm(sourceId, filmMapper.film, bundle.kpId);
        // Keyed by film id and source id, e.g. film id 42 and source 37 give "torrents_42_37".
        final DynamicKey key =
                new DynamicKey(String.format("torrents_%s_%d", filmMapper.film.getId(), sourceId));
        final EvictDynamicKey ep = new EvictDynamicKey(filmMapper.forceUpdate);

        return cache.getTorrents(source, key, ep)
                .onErrorResumeNext(new ErrorFallback(this))
                .map(new TorrentFilterStep(this))
                .filter(new NonEmptyFilter(this))
                .map(new SeenStatusApplier(this));
    }
}
