/*
 * Maps one Show to a stream of SeasonTranslation values for RxJava flatMap. It emits the show's
 * translations, drops those without seasons, and hands each remaining translation to a
 * TranslationToSeasons built around this object. That helper reads the service, Kinopoisk id and
 * season from the fields here.
 */
package dkc.video.services.filmozavr;

import dkc.video.services.entities.SeasonTranslation;
import dkc.video.services.filmozavr.model.Show;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

class ShowToSeasons implements Function<Show, ObservableSource<SeasonTranslation>> {
    /**
     * These fields are read by TranslationToSeasons, not by this class.
     */
    final FilmozavrService service;
    final String kpId;
    final int season;

    ShowToSeasons(FilmozavrService service, String kpId, int season) {
        this.service = service;
        this.kpId = kpId;
        this.season = season;
    }

    @Override
    public ObservableSource<SeasonTranslation> apply(final Show show) throws Exception {
        // show.video is non-empty here because getTvSeasons filters out shows without translations
        // before this runs.
        return Observable.fromIterable(show.video)
                .filter(new Predicate<Show.ShowTranslation>() {
                    @Override
                    public boolean test(Show.ShowTranslation v) throws Exception {
                        return (v.seasons != null) && (v.seasons.size() > 0);
                    }
                })
                .flatMap(new TranslationToSeasons(this, show));
    }
}
