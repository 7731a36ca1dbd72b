package dkc.video.services.zombie;

import dkc.video.services.entities.Video;
import dkc.video.services.zombie.model.Vid;

import io.reactivex.n_2;
import io.reactivex.y.g_2;

class VidToVideoMapper implements g_2<Vid, n_2<Video>> {

    final IframeResolver resolver;
    final dkc.video.services.zombie.model.Short show;

    VidToVideoMapper(IframeResolver resolver, dkc.video.services.zombie.model.Short show) {
        this.resolver = resolver;
        this.show = show;
    }

    @Override
    public n_2<Video> apply(final Vid vid) throws Exception {
        // The DASH stream is appended after the HLS streams. Errors are routed to EmptyOnError.
        return resolver.service
                .buildVideos(show, vid, resolver.addHigherQuality)
                .L(new DashStreamAppender(this, vid))
                .c0(new EmptyOnError(this));
    }
}
