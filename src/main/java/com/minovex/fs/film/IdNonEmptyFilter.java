/*
 * Keeps only non-null, non-empty result lists in the text-query pipeline, so a source that found
 * nothing emits no list.
 */
package com.minovex.fs.film;

import dkc.video.services.entities.TorrentVideo;

import io.reactivex.functions.Predicate;

import java.util.List;

class IdNonEmptyFilter implements Predicate<List<TorrentVideo>> {
    IdNonEmptyFilter(IdSourceTorrentsMapper sourceMapper) {
    }

    @Override
    public boolean test(List<TorrentVideo> list) {
        return list != null && list.size() > 0;
    }
}
