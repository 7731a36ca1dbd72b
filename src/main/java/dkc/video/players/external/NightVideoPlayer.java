/*
 * Adapts Night Video Player, found by its fixed package name, to the ExternalPlayer base, and
 * reports playlist support. With the chooser option on and more than one playlist entry, it tries
 * playPlaylist first, passing no MIME type. It falls back to launchStream when that returns false
 * or no playlist applies. Exceptions are swallowed and give false.
 */
package dkc.video.players.external;

import android.content.Context;

import dkc.video.players.entities.PlayerStreams;

public class NightVideoPlayer extends ExternalPlayer {

    public NightVideoPlayer(Context context) {
        super(context);
    }

    @Override
    public boolean supportsPlaylist() {
        return true;
    }

    @Override
    public String getPlayerName() {
        return "Night Video Player";
    }

    @Override
    public int getPlayerId() {
        return 453;
    }

    private String getPlayerPackage() {
        return "com.rz.night.player";
    }

    @Override
    public boolean isInstalled() {
        return isPackageInstalled(getPlayerPackage());
    }

    @Override
    public boolean launchWithPackage(PlayerStreams streams, int resumeFrom) {
        boolean result = false;
        try {
            final String packageName = getPlayerPackage();
            boolean playlist = false;
            if (streams != null && isOpenWithChooser()) {
                if (streams.getVideoPlaylist() != null && streams.getVideoPlaylist().size() > 1) {
                    // The null type argument differs from the nPlayer adapter, which passes an m3u
                    // MIME type here.
                    playlist = playPlaylist(streams.getVideoPlaylist(), packageName, getPlayerId(), null);
                }
            }

            if (!playlist)
                result = launchStream(streams, resumeFrom, packageName, false, getPlayerId());
            else
                result = playlist;
        } catch (final Exception ignored) {}
        return result;
    }

}
