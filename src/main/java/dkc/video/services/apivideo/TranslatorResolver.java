/*
 * Expands a film response into one response per translator through TranslatorLoader, which reads
 * kpId from here.
 */
package dkc.video.services.apivideo;

import dkc.video.services.apivideo.model.Resp;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class TranslatorResolver implements Function<Resp, ObservableSource<Resp>> {
    final AVidService service;
    final String kpId;

    TranslatorResolver(AVidService service, final String kpId) {
        this.service = service;
        this.kpId = kpId;
    }

    @Override
    public ObservableSource<Resp> apply(Resp movie) throws Exception {
        // A null or empty translator list passes the response through unchanged so a Video can
        // still be built. Merged results may arrive in any order.
        return movie.translator == null ||
                movie.translator.size() <= 0
                ? Observable.just(movie)
                : Observable.fromIterable(movie.translator).flatMap(new TranslatorLoader(this, movie));
    }
}
