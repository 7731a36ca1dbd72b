package dkc.video.services.zombie;

import dkc.video.services.entities.Video;

import io.reactivex.n_2;
import io.reactivex.y.g_2;

/**
 * For each found show, loads its movie iframe and builds Videos from it.
 */
class IframeResolver implements g_2<dkc.video.services.zombie.model.Short, n_2<Video>> {

    final ZombieService service;
    final boolean addHigherQuality;

    IframeResolver(final ZombieService service, final boolean addHigherQuality) {
        this.service = service;
        this.addHigherQuality = addHigherQuality;
    }

    @Override
    public n_2<Video> apply(final dkc.video.services.zombie.model.Short show) throws Exception {
        return service
                .loadMovieIframe(show.iframe_url)
                .L(new VidToVideoMapper(this, show));
    }
}
