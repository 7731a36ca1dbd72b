/*
 * Expands a season response into one response per translator through SeasonTranslatorLoader, which
 * reads showId and season from here. A null translator list yields nothing, and results may arrive
 * in any order.
 */
package dkc.video.services.apivideo;

import dkc.video.services.apivideo.model.Resp;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class SeasonTranslatorResolver implements Function<Resp, ObservableSource<Resp>> {
    final AVidService service;
    final String showId;
    final int season;

    SeasonTranslatorResolver(AVidService service, final String showId, final int season) {
        this.service = service;
        this.showId = showId;
        this.season = season;
    }

    @Override
    public ObservableSource<Resp> apply(Resp movie) throws Exception {
        return movie.translator == null
                ? Observable.<Resp>empty()
                : Observable.fromIterable(movie.translator).flatMap(new SeasonTranslatorLoader(this, movie));
    }
}
