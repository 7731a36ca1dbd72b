package dkc.video.services.zombie;

import android.text.TextUtils;

import dkc.video.services.entities.DashVideoStream;
import dkc.video.services.entities.Video;
import dkc.video.services.zombie.model.Vid;

import io.reactivex.k_2;
import io.reactivex.n_2;
import io.reactivex.y.g_2;

/**
 * DASH is appended after PlaylistVideoMapper has sorted the streams, so it always ends up last,
 * regardless of StreamComparator.
 */
class DashStreamAppender implements g_2<Video, n_2<Video>> {

    final Vid vid;

     DashStreamAppender(final VidToVideoMapper mapper, final Vid vid) {
        this.vid = vid;
    }

    @Override
    public n_2<Video> apply(Video video) throws Exception {
        if (!TextUtils.isEmpty(vid.getDash())) {
            video.getStreams().add(new DashVideoStream(vid.getDash()));
        }
        return k_2.T(video);
    }
}
