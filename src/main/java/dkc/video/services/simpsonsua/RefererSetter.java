/*
 * Map step for the unfiltered player path: replaces each EmbedResult's title with the title of its
 * PlayerSourceResolver's PlayerInfo and returns the same object.
 */
package dkc.video.services.simpsonsua;

import dkc.video.services.embed.EmbedResult;

import io.reactivex.functions.Function;

/**
 * Sets the player title on the source
 */
class RefererSetter implements Function<EmbedResult, EmbedResult> {

    final PlayerSourceResolver resolver;

    RefererSetter(PlayerSourceResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public EmbedResult apply(EmbedResult result) throws Exception {
        result.setTitle(resolver.playerInfo.getTitle());
        return result;
    }
}
