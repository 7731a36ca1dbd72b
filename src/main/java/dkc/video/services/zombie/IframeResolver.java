/*
 * For each show found, loads its movie iframe data and turns each returned Vid into Videos through
 * VidToVideoMapper. That mapper reads the service and the higher-quality flag back from this
 * resolver.
 */
package dkc.video.services.zombie;

import dkc.video.services.entities.Video;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class IframeResolver implements Function<dkc.video.services.zombie.model.Short, ObservableSource<Video>> {

    final ZombieService service;
    final boolean addHigherQuality;

    IframeResolver(final ZombieService service, final boolean addHigherQuality) {
        this.service = service;
        this.addHigherQuality = addHigherQuality;
    }

    @Override
    public ObservableSource<Video> apply(final dkc.video.services.zombie.model.Short show) throws Exception {
        return service
                .loadMovieIframe(show.iframe_url)
                .flatMap(new VidToVideoMapper(this, show));
    }
}
