/*
 * Resolves one frame URL into embed streams limited to the mapper's translation id, then gives
 * each result a title through EpisodeRefererSetter, which reads the PlayerInfo kept here.
 */
package dkc.video.services.simpsonsua;

import dkc.video.services.embed.EmbedResult;
import dkc.video.services.embed.EmbedStreams;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

class EpisodeSourceResolver implements Function<String, ObservableSource<EmbedResult>> {

    final EpisodeSourceMapper mapper;
    final PlayerInfo playerInfo;

    EpisodeSourceResolver(EpisodeSourceMapper mapper, PlayerInfo playerInfo) {
        this.mapper = mapper;
        this.playerInfo = playerInfo;
    }

    @Override
    public ObservableSource<EmbedResult> apply(String url) throws Exception {
        List<Integer> supportedIds = new ArrayList<>();
        supportedIds.add(mapper.translationId);
        // Id 61 also accepts streams tagged 65; every other id accepts only itself.
        if (mapper.translationId == 61)
            supportedIds.add(65);

        return EmbedStreams.getEmbedStreams(url, supportedIds)
                .map(new EpisodeRefererSetter(this));
    }
}
