/*
 * Holds where an external player stopped, built from its result intent by fromIntent. Position and
 * duration are read as int extras with a long fallback, a position at 95% or more of the duration
 * marks playback completed, and the intent's data URI becomes the URL.
 */
package dkc.video.players.external.result;

import android.content.Intent;
import android.net.Uri;

public class PlaybackState {

    private int repeatCount = 1;
    private String url = "";
    private long position = 0;
    private boolean completed = false;


    public static PlaybackState fromIntent(Intent intent) {
        if (intent == null)
            return null;

        PlaybackState state = new PlaybackState();

        // getIntExtra returns the default -1 when the extra is stored as a long, which triggers
        // the long read.
        long position = intent.getIntExtra("position", -1);
        if (position < 0)
            position = intent.getLongExtra("position", -1);

        long duration = intent.getIntExtra("duration", -1);
        if (duration < 0)
            duration = intent.getLongExtra("duration", -1);

        if (duration > 0) {
            state.setDuration(duration);
            // E.g. position 5700 of duration 6000 gives 95, so completed; an unknown duration
            // leaves completed false.
            int progress = (int) (position * 100f / duration);
            if (progress >= 95) {
                state.setCompleted(true);
            }
        }


        // Without a positive position there is nothing to resume, so null is returned even when
        // completed was set.
        if (position <= 0)
            return null;

        state.setPosition(position);

        Uri data = intent.getData();
        if (data != null)
            state.setUrl(data.toString());

        return state;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public String getUrl() {
        return url;
    }

    public long getPosition() {
        return position;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setDuration(long duration) {
        // the duration is not kept
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPosition(long position) {
        this.position = position;
    }
}
