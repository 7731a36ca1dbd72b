/*
 * Same fan-out as EpisodeSourceMapper but with no translation filter: each frame URL of a
 * PlayerInfo goes to a PlayerSourceResolver and the results are merged. A null PlayerInfo gives an
 * empty stream.
 */
package dkc.video.services.simpsonsua;

import dkc.video.services.embed.EmbedResult;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * Lookup player urls and set titles
 */
class PlayerInfoMapper implements Function<PlayerInfo, ObservableSource<EmbedResult>> {
    @Override
    public ObservableSource<EmbedResult> apply(PlayerInfo playerInfo) throws Exception {
        if (playerInfo != null) {
            return Observable.fromIterable(playerInfo.getFrameUrls())
                    .flatMap(new PlayerSourceResolver(playerInfo));
        }
        return Observable.empty();
    }
}
