/*
 * Expands one source bundle for a film search into a result stream per source id and merges them;
 * each SourceTorrentsMapper reads this mapper's fields and the bundle to run its search.
 */
package com.minovex.fs.film;

import dkc.video.services.entities.Film;
import dkc.video.services.entities.TorrentVideo;

import io.reactivex.functions.Function;

import java.util.List;


class FilmTorrentsMapper implements Function<TorrentBundle, io.reactivex.Observable<List<TorrentVideo>>> {
    final TorrentSearcher searcher;
    final Film film;
    final boolean forceUpdate;

    FilmTorrentsMapper(TorrentSearcher searcher, Film film, boolean forceUpdate) {
        this.searcher = searcher;
        this.film = film;
        this.forceUpdate = forceUpdate;
    }

    @Override
    public io.reactivex.Observable<List<TorrentVideo>> apply(TorrentBundle b) {
        // flatMap subscribes to every source in the bundle, so lists are merged as they are
        // emitted and need not follow bundle order.
        return io.reactivex.Observable.fromIterable(b.sourceIds)
                .flatMap(new SourceTorrentsMapper(this, b));
    }
}
