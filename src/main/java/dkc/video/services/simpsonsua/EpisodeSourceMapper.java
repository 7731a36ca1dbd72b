/*
 * Turns a fetched PlayerInfo into a stream of EmbedResults for one translation id by giving each
 * frame URL to an EpisodeSourceResolver, which reads translationId from this mapper. flatMap
 * merges the results of all frames, and a null PlayerInfo yields an empty stream.
 */
package dkc.video.services.simpsonsua;

import dkc.video.services.embed.EmbedResult;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class EpisodeSourceMapper implements Function<PlayerInfo, ObservableSource<EmbedResult>> {

    final int translationId;

    EpisodeSourceMapper(int translationId) {
        this.translationId = translationId;
    }

    @Override
    public ObservableSource<EmbedResult> apply(PlayerInfo playerInfo) throws Exception {
        if (playerInfo != null) {
            return Observable.fromIterable(playerInfo.getFrameUrls())
                    .flatMap(new EpisodeSourceResolver(this, playerInfo));
        }
        return Observable.empty();
    }
}
