package dkc.video.players.external.result;

import android.content.Intent;

public interface ResumeFactory {
    /**
     * Reads the playback state from an activity result code and intent. It may be null.
     */
    PlaybackState read(int resultCode, Intent intent);
}
