/*
 * Logs a search error and replaces the failed stream with an empty one, so one failing source adds
 * no results instead of ending the whole film search.
 */
package com.minovex.fs.film;

import dkc.video.services.entities.TorrentVideo;

import io.reactivex.functions.Function;

import java.util.List;

import logging.core.ErrorLogger;

class ErrorFallback implements Function<Throwable, io.reactivex.ObservableSource<? extends List<TorrentVideo>>> {
    ErrorFallback(SourceTorrentsMapper sourceMapper) {
    }

    @Override
    public io.reactivex.ObservableSource<? extends List<TorrentVideo>> apply(Throwable throwable) throws Exception {
        ErrorLogger.e(throwable);
        return io.reactivex.Observable.empty();
    }
}
