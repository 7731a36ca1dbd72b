/*
 * Loads one source's season translations for a selection. The request is built lazily at
 * subscription, gives up after 20 seconds without an item, and turns any failure into an empty
 * result so the other merged sources keep running.
 */
package com.minovex.fs.film;

import dkc.video.services.entities.SeasonTranslation;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

class SourceLoader implements Function<Integer, Observable<SeasonTranslation>> {
    final SourceMapper mapper;
    final VideoSources.SourceSelection source;

    SourceLoader(SourceMapper mapper, VideoSources.SourceSelection source) {
        this.mapper = mapper;
        this.source = source;
    }

    @Override
    public Observable<SeasonTranslation> apply(Integer sourceId) {
        return Observable.defer(() -> mapper.resolver.loadTranslationsFromSource(sourceId, mapper.season, mapper.film, source.kpId))
            .timeout(20L, TimeUnit.SECONDS)
            .onErrorResumeNext(Observable.empty());
    }
}
