/*
 * Adapts VXG Video Player, which exists as a free and a pro package, and launches the chosen
 * package through a single launchStream call. The player counts as installed when either package
 * is present.
 */
package dkc.video.players.external;

import android.content.Context;

import dkc.video.players.entities.PlayerStreams;

public class VxgPlayer extends ExternalPlayer {

    public VxgPlayer(Context context) {
        super(context);
    }

    @Override
    public boolean supportsPlaylist() {
        return true;
    }

    @Override
    public String getPlayerName() {
        return "VXG Video Player";
    }

    @Override
    public int getPlayerId() {
        return 458;
    }

    /**
     * The pro package wins when installed. Otherwise the free package name is returned, even if
     * that one is not installed.
     */
    private String getPlayerPackage() {
        return isPackageInstalled("veg.network.mediaplayer.pro")
                ? "veg.network.mediaplayer.pro"
                : "veg.network.mediaplayer";
    }

    public boolean isProPresent() {
        return isPackageInstalled("veg.network.mediaplayer.pro");
    }

    @Override
    public boolean isInstalled() {
        return isPackageInstalled("veg.network.mediaplayer") || isProPresent();
    }

    @Override
    public boolean launchWithPackage(PlayerStreams streams, int resumeFrom) {
        return launchStream(streams, resumeFrom, getPlayerPackage(), false, getPlayerId());
    }
}
