/*
 * Adds the Vid's DASH URL, when it has one, as an extra stream on each Video built from that Vid.
 * The Video is changed in place and re-emitted as a one-item Observable.
 */
package dkc.video.services.zombie;

import android.text.TextUtils;

import dkc.video.services.entities.DashVideoStream;
import dkc.video.services.entities.Video;
import dkc.video.services.zombie.model.Vid;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class DashStreamAppender implements Function<Video, ObservableSource<Video>> {

    final Vid vid;

     DashStreamAppender(final VidToVideoMapper mapper, final Vid vid) {
        this.vid = vid;
    }

    @Override
    public ObservableSource<Video> apply(Video video) throws Exception {
        // A null or empty DASH URL leaves the Video's streams as they are.
        if (!TextUtils.isEmpty(vid.getDash())) {
            video.getStreams().add(new DashVideoStream(vid.getDash()));
        }
        return Observable.just(video);
    }
}
