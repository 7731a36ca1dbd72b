/*
 * Map step that replaces each EmbedResult's title with the title of the PlayerInfo held by the
 * EpisodeSourceResolver that created it, then passes the same object on.
 */
package dkc.video.services.simpsonsua;

import dkc.video.services.embed.EmbedResult;

import io.reactivex.functions.Function;

/**
 * Sets the player title on the source
 */
class EpisodeRefererSetter implements Function<EmbedResult, EmbedResult> {

    final EpisodeSourceResolver resolver;

    EpisodeRefererSetter(EpisodeSourceResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public EmbedResult apply(EmbedResult result) throws Exception {
        result.setTitle(resolver.playerInfo.getTitle());
        return result;
    }
}
