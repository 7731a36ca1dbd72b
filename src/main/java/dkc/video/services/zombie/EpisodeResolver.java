/*
 * Resolves one Episode for the chosen translation. When the episode has an HLS stream, the master
 * playlist at that stream's URL is loaded and handed, with the episode, to EpisodeStreamMapper,
 * which rewrites the stream URLs for the translation's audio track.
 */
package dkc.video.services.zombie;

import dkc.video.services.entities.Episode;
import dkc.video.services.entities.SeasonTranslation;
import dkc.video.services.m3u8.HLSVideoStream;
import dkc.video.services.entities.extensions.HlsStreamsKt;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class EpisodeResolver implements Function<Episode, ObservableSource<Episode>> {

    final SeasonTranslation translation;
    final boolean addHigherQuality;
    final ZombieService service;

    EpisodeResolver(ZombieService service, SeasonTranslation translation, boolean addHigherQuality) {
        this.service = service;
        this.translation = translation;
        this.addHigherQuality = addHigherQuality;
    }

    @Override
    public ObservableSource<Episode> apply(final Episode episode) throws Exception {
        if (episode.getStreams().size() > 0) {
            final HLSVideoStream stream = HlsStreamsKt.getHLSStream(episode.getStreams());
            if (stream != null) {
                return service
                        .loadMaster(stream.getUrl())
                        .map(new EpisodeStreamMapper(this, stream, episode));
            }
        }

        // With no streams or no HLS stream, the episode passes through unchanged. A failure while
        // loading the master is not caught here and reaches the subscriber.
        return Observable.just(episode);
    }
}
