/*
 * Receives the streams built from one Vid's HLS pairs and loads the master playlist of the HLS
 * stream among them. It passes that playlist, with the streams, to PlaylistVideoResolver, so each
 * audio entry becomes a Video. It keeps the show, Vid, service and flag that the downstream
 * mappers read.
 */
package dkc.video.services.zombie;

import dkc.video.services.entities.Video;
import dkc.video.services.entities.extensions.HlsStreamsKt;
import dkc.video.services.m3u8.HLSVideoStream;
import dkc.video.services.zombie.model.Vid;
import dkc.video.services.zombie.model.ZombieVideoStream;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.List;

class SeasonStreamResolver implements Function<List<ZombieVideoStream>, Observable<Video>> {

    final ZombieService service;
    final dkc.video.services.zombie.model.Short show;
    final boolean addHigherQuality;
    final Vid vid;

    SeasonStreamResolver(ZombieService service,
                         dkc.video.services.zombie.model.Short show,
                         Vid vid, boolean addHigherQuality) {
        this.service = service;
        this.show = show;
        this.vid = vid;
        this.addHigherQuality = addHigherQuality;
    }

    @Override
    public Observable<Video> apply(final List<ZombieVideoStream> streams) throws Exception {
        if (streams.size() > 0) {
            final HLSVideoStream stream = HlsStreamsKt.getHLSStream(streams);
            if (stream != null) {
                return service
                        .loadMaster(stream.getUrl())
                        .flatMap(new PlaylistVideoResolver(this, streams, stream));
            }
        }
        // An empty list, or one without an HLS stream, emits nothing, so a Vid with only a DASH
        // URL yields no Video here.
        return Observable.empty();
    }
}
