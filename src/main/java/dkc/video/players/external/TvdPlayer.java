/*
 * Adapts the TVD Video app to the ExternalPlayer base with a fixed package name, and launches it
 * through a single launchStream call.
 */
package dkc.video.players.external;

import android.content.Context;

import dkc.video.players.entities.PlayerStreams;

public class TvdPlayer extends ExternalPlayer {

    public TvdPlayer(Context context) {
        super(context);
    }

    @Override
    public String getPlayerName() {
        return "TVD Video";
    }

    @Override
    public int getPlayerId() {
        return 411;
    }

    @Override
    public boolean isInstalled() {
        return isPackageInstalled("com.softwinner.TvdVideo");
    }

    @Override
    public boolean launchWithPackage(PlayerStreams streams, int resumeFrom) {
        return launchStream(streams, resumeFrom, "com.softwinner.TvdVideo", false, getPlayerId());
    }

}
