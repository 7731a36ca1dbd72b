/*
 * Turns one Vid into Videos. The service builds them from the Vid's HLS streams, and each Video
 * gets the Vid's DASH stream appended. Any error quietly ends this Vid's output, and Videos
 * already emitted are kept.
 */
package dkc.video.services.zombie;

import dkc.video.services.entities.Video;
import dkc.video.services.zombie.model.Vid;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class VidToVideoMapper implements Function<Vid, ObservableSource<Video>> {

    final IframeResolver resolver;
    final dkc.video.services.zombie.model.Short show;

    VidToVideoMapper(IframeResolver resolver, dkc.video.services.zombie.model.Short show) {
        this.resolver = resolver;
        this.show = show;
    }

    @Override
    public ObservableSource<Video> apply(final Vid vid) throws Exception {
        return resolver.service
                .buildVideos(show, vid, resolver.addHigherQuality)
                .flatMap(new DashStreamAppender(this, vid))
                .onErrorResumeNext(new EmptyOnError(this));
    }
}
