/*
 * Expands one source bundle for a text query into a result stream per source id and merges them as
 * they arrive; each IdSourceTorrentsMapper reads the searcher, query and forceUpdate held here.
 */
package com.minovex.fs.film;

import dkc.video.services.entities.TorrentVideo;

import io.reactivex.functions.Function;

import java.util.List;


class IdTorrentsMapper implements Function<TorrentBundle, io.reactivex.Observable<List<TorrentVideo>>> {
    final TorrentSearcher searcher;
    final String query;
    final boolean forceUpdate;

    IdTorrentsMapper(TorrentSearcher searcher, String query, boolean forceUpdate) {
        this.searcher = searcher;
        this.query = query;
        this.forceUpdate = forceUpdate;
    }

    @Override
    public io.reactivex.Observable<List<TorrentVideo>> apply(TorrentBundle b) {
        return io.reactivex.Observable.fromIterable(b.sourceIds)
                .flatMap(new IdSourceTorrentsMapper(this));
    }
}
