/*
 * Wondershare Player launcher: isInstalled checks for com.wondershare.player and launchWithPackage
 * sends the stream to that package through launchStream under id 433, so the stream's own content
 * type is used.
 */
package dkc.video.players.external;

import android.content.Context;

import dkc.video.players.entities.PlayerStreams;

public class WondersharePlayer extends ExternalPlayer {

    public WondersharePlayer(Context context) {
        super(context);
    }

    @Override
    public String getPlayerName() {
        return "Wondershare Player";
    }

    @Override
    public boolean isInstalled() {
        return isPackageInstalled("com.wondershare.player");
    }

    @Override
    public boolean launchWithPackage(PlayerStreams streams, int resumeFrom) {
        return launchStream(streams, resumeFrom, "com.wondershare.player", false, getPlayerId());
    }

    @Override
    public int getPlayerId() {
        return 433;
    }
}
