/*
 * Fetches all embed streams for one frame URL with no translation filter and passes each through
 * RefererSetter, which copies in the title of the PlayerInfo stored here.
 */
package dkc.video.services.simpsonsua;

import dkc.video.services.embed.EmbedResult;
import dkc.video.services.embed.EmbedStreams;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class PlayerSourceResolver implements Function<String, ObservableSource<EmbedResult>> {

    final PlayerInfo playerInfo;

    PlayerSourceResolver(PlayerInfo playerInfo) {
        this.playerInfo = playerInfo;
    }

    @Override
    public ObservableSource<EmbedResult> apply(String url) throws Exception {
        return EmbedStreams.getEmbedStreams(url)
                .map(new RefererSetter(this));
    }
}
