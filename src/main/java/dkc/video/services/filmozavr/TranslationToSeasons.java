/*
 * Converts one show translation into SeasonTranslation values by passing it to the service's
 * buildSeasonTranslations. The service, Kinopoisk id and requested season come from the
 * ShowToSeasons that created it, together with the Show it was given.
 */
package dkc.video.services.filmozavr;

import dkc.video.services.entities.SeasonTranslation;
import dkc.video.services.filmozavr.model.Show;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class TranslationToSeasons implements Function<Show.ShowTranslation, ObservableSource<SeasonTranslation>> {
    final ShowToSeasons showToSeasons;
    final Show show;

    TranslationToSeasons(ShowToSeasons showToSeasons, Show show) {
        this.showToSeasons = showToSeasons;
        this.show = show;
    }

    @Override
    public ObservableSource<SeasonTranslation> apply(Show.ShowTranslation v) throws Exception {
        // The show is passed along so buildSeasonTranslations can fall back to the show name when
        // the translation has no title.
        return showToSeasons.service.buildSeasonTranslations(v, show, showToSeasons.kpId, showToSeasons.season);
    }
}
