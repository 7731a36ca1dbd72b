/*
 * Drops null or empty result lists in the film pipeline; SeenStatusApplier, which runs after it,
 * reads the first element of each list.
 */
package com.minovex.fs.film;

import dkc.video.services.entities.TorrentVideo;

import io.reactivex.functions.Predicate;

import java.util.List;

class NonEmptyFilter implements Predicate<List<TorrentVideo>> {
    NonEmptyFilter(SourceTorrentsMapper sourceMapper) {
    }

    @Override
    public boolean test(List<TorrentVideo> list) {
        return list != null && list.size() > 0;
    }
}
