package dkc.video.services.zombie;

import dkc.video.services.entities.Episode;
import dkc.video.services.entities.SeasonTranslation;
import dkc.video.services.m3u8.HLSVideoStream;
import dkc.video.services.entities.extensions.HlsStreamsKt;

import io.reactivex.k_2;
import io.reactivex.n_2;
import io.reactivex.y.g_2;

/**
 * Only the episode's HLS stream triggers a master fetch. Episodes with no streams or no HLS stream
 * pass through unchanged.
 */
class EpisodeResolver implements g_2<Episode, n_2<Episode>> {

    final SeasonTranslation translation;
    final boolean addHigherQuality;
    final ZombieService service;

    EpisodeResolver(ZombieService service, SeasonTranslation translation, boolean addHigherQuality) {
        this.service = service;
        this.translation = translation;
        this.addHigherQuality = addHigherQuality;
    }

    @Override
    public n_2<Episode> apply(final Episode episode) throws Exception {
        if (episode.getStreams().size() > 0) {
            final HLSVideoStream stream = HlsStreamsKt.getHLSStream(episode.getStreams());
            if (stream != null) {
                return service
                        .loadMaster(stream.getUrl())
                        .V(new EpisodeStreamMapper(this, stream, episode));
            }
        }

        return k_2.T(episode);
    }
}
