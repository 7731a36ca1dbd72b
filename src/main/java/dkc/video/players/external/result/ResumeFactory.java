package dkc.video.players.external.result;

import android.content.Intent;

public interface ResumeFactory {
    /**
     * Reads the playback state for this player id from a result intent. It may be null.
     */
    PlaybackState read(int playerId, Intent intent);
}
