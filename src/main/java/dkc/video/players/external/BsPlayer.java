/*
 * Launches a stream in the full or free package of an external player. It uses either the base
 * class playlist path or a direct intent to a fixed command-parsing activity in the chosen
 * package.
 */
package dkc.video.players.external;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import dkc.video.players.entities.PlayerStreams;

public class BsPlayer extends ExternalPlayer {

    public BsPlayer(Context context) {
        super(context);
    }

    /**
     * Returns the full package when it is installed, otherwise the free package, even if that one
     * is not installed either.
     */
    private String selectBsPackage(){
        if (isPackageInstalled("com.bsplayer.bspandroid.full")) {
            return "com.bsplayer.bspandroid.full";
        }

        return "com.bsplayer.bspandroid.free";
    }

    public boolean isBsFullInstalled() {
        return isPackageInstalled("com.bsplayer.bspandroid.full");
    }

    @Override
    public boolean isInstalled() {
        return isPackageInstalled("com.bsplayer.bspandroid.free") || isBsFullInstalled();
    }

    @Override
    public boolean launchWithPackage(PlayerStreams streams, int position) {
        boolean startedFromApk = false;

        try {
            String bsplayerPkg = selectBsPackage();

            // The playlist path runs only when the chooser option is on and the playlist holds
            // more than one file. If that path returns false, the single-stream intent below is
            // tried.
            if (streams != null && isOpenWithChooser() && streams.getVideoPlaylist() != null && streams.getVideoPlaylist().size() > 1) {
                startedFromApk =  playPlaylist(streams.getVideoPlaylist(), bsplayerPkg, getPlayerId(), null);
            }

            if (!startedFromApk){
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // With null streams this call throws, and the catch makes the method return
                // startedFromApk, which is false at that point.
                intent.setDataAndType(Uri.parse(streams.getUrl()), streams.getContentType());

                intent.setComponent(new ComponentName(bsplayerPkg, "com.bsplayer.bsplayeran.CmdParse"));

                // The int position goes in as an int extra, and only when it is positive.
                if (position > 0)
                    intent.putExtra("position", position);
                return launchIntent(intent);
            }
        } catch (Exception ignored) {}

        return startedFromApk;
    }

    @Override
    public boolean supportsPlaylist() {
        return false;
    }

    @Override
    public boolean shouldAskResume() {
        return true;
    }

    @Override
    public String getPlayerName() {
        return "BSPlayer";
    }

    @Override
    public int getPlayerId() {
        return 455;
    }
}
