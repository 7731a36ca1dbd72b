/*
 * Wraps the Sony video apps, which can be any of four package names. It counts as installed if any
 * one is present, and takes its name from a string resource. Launching tries the packages in
 * pairs, each pair in a fixed order, and moves on to the next package whenever launchStream
 * returns false.
 */
package dkc.video.players.external;

import android.content.Context;

import dkc.video.players.R;
import dkc.video.players.entities.PlayerStreams;

public class SonyPlayer extends ExternalPlayer {

    public SonyPlayer(Context context) {
        super(context);
    }

    @Override
    public String getPlayerName() {
        if (contextRef.get() != null) {
            return contextRef.get().getResources().getString(R.string.sony_player_name);
        }
        return "";
    }

    @Override
    public int getPlayerId() {
        return 489;
    }

    @Override
    public boolean isInstalled() {
        return isPackageInstalled("com.sonyericsson.album")
                || isPackageInstalled("com.sonyericsson.video")
                || isPackageInstalled("com.sony.dtv.osat.video")
                || isPackageInstalled("com.sony.dtv.osat.album");
    }

    @Override
    public boolean launchWithPackage(PlayerStreams streams, int resumeFrom) {
        // The first pair is tried first: "osat.album", then "osat.video", but only when
        // "osat.album" is installed and its launch failed.
        if (isPackageInstalled("com.sony.dtv.osat.album")) {
            boolean launched = launchStream(streams, resumeFrom, "com.sony.dtv.osat.album", false, getPlayerId());
            if (launched)
                return true;
            else if (isPackageInstalled("com.sony.dtv.osat.video")) {
                launched = launchStream(streams, resumeFrom, "com.sony.dtv.osat.video", false, getPlayerId());
                if (launched)
                    return true;
            }
        }
        // The second pair is tried second: "sonyericsson.video", then "sonyericsson.album", but
        // only when "sonyericsson.video" is installed. If every attempt fails, or neither pair's
        // lead package is present, the result is false.
        if (isPackageInstalled("com.sonyericsson.video")) {
            boolean launched = launchStream(streams, resumeFrom, "com.sonyericsson.video", false, getPlayerId());
            if (launched)
                return true;
            else if (isPackageInstalled("com.sonyericsson.album")) {
                launched = launchStream(streams, resumeFrom, "com.sonyericsson.album", false, getPlayerId());
                if (launched)
                    return true;
            }
        }
        return false;
    }
}
