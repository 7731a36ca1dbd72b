/*
 * Wiseplay launcher: it checks for the com.wiseplay package and, when present, opens the stream
 * with launchStream pinned to that package under id 457, without a chooser and without playlist
 * support.
 */
package dkc.video.players.external;

import android.content.Context;

import dkc.video.players.entities.PlayerStreams;

public class WiseplayPlayer extends ExternalPlayer {

    public WiseplayPlayer(Context context) {
        super(context);
    }

    @Override
    public String getPlayerName() {
        return "Wiseplay";
    }

    @Override
    public boolean isInstalled() {
        return isPackageInstalled("com.wiseplay");
    }

    @Override
    public boolean launchWithPackage(PlayerStreams streams, int resumeFrom) {
        return launchStream(streams, resumeFrom, "com.wiseplay", false, getPlayerId());
    }

    @Override
    public boolean supportsPlaylist() {
        return false;
    }

    @Override
    public int getPlayerId() {
        return 457;
    }
}
