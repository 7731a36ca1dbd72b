/*
 * For one playlist episode, reuses the response already fetched when that episode is marked
 * selected. Otherwise it requests the same show, translator and season with that episode's number,
 * so EpisodeResolver gets one response per episode.
 */
package dkc.video.services.apivideo;

import dkc.video.services.apivideo.model.Resp;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class EpisodeLoader implements Function<Resp.Episode, ObservableSource<Resp>> {
    final EpisodeResolver resolver;
    final Resp resp;

    EpisodeLoader(EpisodeResolver resolver, Resp resp) {
        this.resolver = resolver;
        this.resp = resp;
    }

    @Override
    public ObservableSource<Resp> apply(Resp.Episode episode) throws Exception {
        return episode.selected ? Observable.just(resp) :
                resolver.service.fetchResp(resolver.translation.getShowId(), resolver.translation.getId(), resolver.translation.getSeason(), episode.name);
    }

}
