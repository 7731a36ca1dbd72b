/*
 * Wraps the Samsung video player, which can be either of two package names, and takes its display
 * name from a string resource. Launching prefers the first package, then the second. If neither is
 * installed, it falls back to launchStreams with the value 12.
 */
package dkc.video.players.external;

import android.content.Context;

import dkc.video.players.R;
import dkc.video.players.entities.PlayerStreams;

public class SamsungPlayer extends ExternalPlayer {

    public SamsungPlayer(Context context) {
        super(context);
    }

    @Override
    public String getPlayerName() {
        // The context is held weakly and may be gone, in which case the name is an empty string.
        if (contextRef.get() != null) {
            return contextRef.get().getResources().getString(R.string.samsung_player_name);
        }
        return "";
    }

    @Override
    public int getPlayerId() {
        return 488;
    }

    @Override
    public boolean isInstalled() {
        return isPackageInstalled("com.sec.android.app.videoplayer") || isPackageInstalled("com.samsung.android.video");
    }

    @Override
    public boolean launchWithPackage(PlayerStreams streams, int resumeFrom) {
        // The order of checks decides which package wins when both are installed.
        if (isPackageInstalled("com.sec.android.app.videoplayer"))
            return launchStream(streams, resumeFrom, "com.sec.android.app.videoplayer", false, getPlayerId());
        else if (isPackageInstalled("com.samsung.android.video"))
            return launchStream(streams, resumeFrom, "com.samsung.android.video", false, getPlayerId());
        else
            return launchStreams(streams, resumeFrom, 12);
    }
}
