/*
 * Treats the system gallery app as a video player. isInstalled looks for one of two gallery
 * packages and probes whether it resolves an ACTION_VIEW for a video URL, caching the answer.
 * launchWithPackage hands the stream to the base class launchStream for the first installed
 * package.
 */
package dkc.video.players.external;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import dkc.video.players.R;
import dkc.video.players.entities.PlayerStreams;

public class GalleryPlayer extends ExternalPlayer {
    /**
     * Shared by all instances: -1 means not yet checked, 1 means a gallery activity resolved, and
     * 0 means none did. Once set it is reused for the rest of the process, so packages installed
     * or removed after the first check are not noticed.
     */
    private static int resolvedState = -1;

    public GalleryPlayer(Context context){
        super(context);
    }

    @Override
    public String getPlayerName() {
        // Returns an empty string when the context has been cleared.
        if (contextRef.get() != null){
            return contextRef.get().getResources().getString(R.string.gallery_player_name);
        }
        return "";
    }

    @Override
    public boolean isInstalled() {
        if (resolvedState >= 0) return resolvedState == 1;

        String pkg = null;

        if (isPackageInstalled("com.google.android.gallery3d")) {
            pkg = "com.google.android.gallery3d";
        } else if (isPackageInstalled("com.android.gallery3d")) {
            pkg = "com.android.gallery3d";
        }

        if (!TextUtils.isEmpty(pkg)){
            try{
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("http://player.com/file.mp4"), "video/*");
                intent.setPackage(pkg);
                resolvedState = intent.resolveActivity(contextRef.get().getPackageManager()) != null ? 1 : 0;
            } catch (Exception ignored) {
                resolvedState = 0;
            }
        } else {
            resolvedState = 0;
        }

        return resolvedState == 1;
    }

    @Override
    public boolean launchWithPackage(PlayerStreams streams, int position) {
        // Checks installation only, not the cached resolution result, and tries the same two
        // packages in the same order.
        if (isPackageInstalled("com.google.android.gallery3d")) {
            return launchStream(streams, position, "com.google.android.gallery3d", false, getPlayerId());
        } else if (isPackageInstalled("com.android.gallery3d")) {
            return launchStream(streams, position, "com.android.gallery3d", false, getPlayerId());
        }
        return false;
    }

    @Override
    public int getPlayerId() {
        return 477;
    }
}
