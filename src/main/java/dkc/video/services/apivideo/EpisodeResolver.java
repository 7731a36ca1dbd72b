/*
 * Expands a season response into one response per playlist episode through EpisodeLoader, which
 * reads this resolver's service and translation. A response missing its playlist, seasons or
 * episodes yields nothing.
 */
package dkc.video.services.apivideo;

import dkc.video.services.apivideo.model.Resp;
import dkc.video.services.entities.SeasonTranslation;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class EpisodeResolver implements Function<Resp, ObservableSource<Resp>> {
    final AVidService service;
    final SeasonTranslation translation;

    EpisodeResolver(AVidService service, SeasonTranslation translation) {
        this.service = service;
        this.translation = translation;
    }

    @Override
    public ObservableSource<Resp> apply(Resp resp) throws Exception {
        if (resp.playlist == null ||
                resp.playlist.seasons == null ||
                resp.playlist.episodes == null)
            return Observable.empty();

        // flatMap merges the inner fetches, so responses can arrive in completion order rather
        // than playlist order.
        return Observable.fromIterable(resp.playlist.episodes).flatMap(new EpisodeLoader(this, resp));
    }
}
