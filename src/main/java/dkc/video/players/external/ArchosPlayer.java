/*
 * Launches a stream in one of two packages of an external video player, passing title, resume
 * position and poster extras. launchWithPackage prefers the full package when it is installed and
 * otherwise uses the free one. playWithPackage then builds the ACTION_VIEW intent and launches it
 * through the base class.
 */
package dkc.video.players.external;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import dkc.video.players.entities.PlayerStreams;

public class ArchosPlayer extends ExternalPlayer {
    public ArchosPlayer(Context context){
        super(context);
    }

    public boolean isArchosInstalled() {
        return isPackageInstalled("com.archos.mediacenter.video");
    }

    /**
     * Returns false for null streams, an empty URL or any exception. The position parameter is a
     * long, so the int from launchWithPackage is stored as a long extra, and positions of zero or
     * less are left out. The poster is added only for a non-empty thumbnail.
     */
    boolean playWithPackage(PlayerStreams streams, long position, String packageName){
        try {
            if (streams != null) {
                String url = streams.getUrl();
                if (url != null && url.length() > 0){
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setPackage(packageName);
                    intent.setDataAndType(Uri.parse(url), streams.getContentType());
                    intent.putExtra("title", streams.getName());
                    if (position > 0)
                        intent.putExtra("position", position);
                    if (!TextUtils.isEmpty(streams.getThumbnail())){
                        intent.putExtra("poster", streams.getThumbnail());
                    }
                    return launchIntent(intent);
                }
            }
        } catch (Exception ignored) {}

        return false;
    }

    @Override
    public boolean isInstalled() {
        return isPackageInstalled("com.archos.mediacenter.videofree") || isArchosInstalled();
    }

    @Override
    public boolean launchWithPackage(PlayerStreams streams, int position) {
        // Falls back to the free package name without checking that it is installed.
        String pkg = isArchosInstalled() ? "com.archos.mediacenter.video" : "com.archos.mediacenter.videofree";
        return playWithPackage(streams, position, pkg);
    }

    @Override
    public boolean supportsPlaylist() {
        return false;
    }

    @Override
    public String getPlayerName() {
        return "Archos Video Player";
    }

    @Override
    public int getPlayerId() {
        return 422;
    }
}
