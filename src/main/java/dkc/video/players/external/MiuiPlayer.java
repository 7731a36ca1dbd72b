/*
 * Plays a stream in one external package when that package is installed, and otherwise hands the
 * stream to launchStreams with the fixed id 12.
 */
package dkc.video.players.external;

import android.content.Context;

import dkc.video.players.entities.PlayerStreams;

public class MiuiPlayer extends ExternalPlayer {
    public MiuiPlayer(Context context){
        super(context);
    }

    @Override
    public boolean isInstalled() {
        return isPackageInstalled("com.miui.video");
    }

    @Override
    public boolean launchWithPackage(PlayerStreams streams, int position) {
        if (isPackageInstalled("com.miui.video")) {
            return launchStream(streams, position, "com.miui.video", false, getPlayerId());
        }
        return launchStreams(streams, position, 12);
    }

    @Override
    public String getPlayerName() {
        return "MIUI Video";
    }

    @Override
    public int getPlayerId() {
        return 487;
    }
}
