/*
 * Fans one source selection out into its source ids and loads each one through a SourceLoader with
 * the season, film and resolver held here. flatMap merges the results, so translations arrive in
 * completion order, not in id order.
 */
package com.minovex.fs.film;

import dkc.video.services.entities.Film;
import dkc.video.services.entities.SeasonTranslation;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

class SourceMapper implements Function<VideoSources.SourceSelection, Observable<SeasonTranslation>> {
    final int season;
    final Film film;
    final AsyncStreamResolver resolver;

    SourceMapper(final int season, final Film film, AsyncStreamResolver resolver) {
        this.season = season;
        this.film = film;
        this.resolver = resolver;
    }

    @Override
    public Observable<SeasonTranslation> apply(final VideoSources.SourceSelection selection) {
        return Observable.fromIterable(selection.sourceIds)
            .flatMap(new SourceLoader(this, selection));
    }
}
