/*
 * Turns one show translation into a stream of SeasonTranslation items for the season number given
 * at construction. Its seasons are filtered by SeasonFilter and mapped by SeasonMapper, and both
 * read the season and id back from this object. The api argument is not stored.
 */
package dkc.video.services.filmix;

import dkc.video.services.entities.SeasonTranslation;
import dkc.video.services.filmix.model.vidapi.FXVidShowTranslation;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class SeasonFetcher implements Function<FXVidShowTranslation, ObservableSource<SeasonTranslation>> {
    final int season;
    final String id;

    SeasonFetcher(FXVidApi api, int _season, String _id) {
        season = _season;
        id = _id;
    }

    @Override
    public ObservableSource<SeasonTranslation> apply(FXVidShowTranslation filmTranslation) throws Exception {
        if (filmTranslation.seasons == null)
            return Observable.empty();
        return Observable.fromIterable(filmTranslation.seasons)
                .filter(new SeasonFilter(this))
                .map(new SeasonMapper(this, filmTranslation));
    }
}
