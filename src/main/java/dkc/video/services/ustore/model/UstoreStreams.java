package dkc.video.services.ustore.model;

import dkc.video.services.embed.EmbedResult;

/**
 * The streams and subtitles of one content item.
 */
public class UstoreStreams extends EmbedResult {

    public String[] getSubStreams() {
        return getSubtitles().toArray(new String[0]);
    }
}
