/*
 * Adapts the nPlayer app, found by its fixed package name, to the ExternalPlayer base, and reports
 * that it has no playlist support. When the chooser option is on and the playlist holds more than
 * one entry, it first hands the whole list to playPlaylist with the "application/x-mpegurl" type.
 * If that returns false, or no playlist applies, it calls launchStream instead. Any exception
 * makes the launch report false.
 */
package dkc.video.players.external;

import android.content.Context;

import dkc.video.players.entities.PlayerStreams;

public class NPlayerProvider extends ExternalPlayer {

    public NPlayerProvider(Context context) {
        super(context);
    }


    @Override
    public boolean supportsPlaylist() {
        return false;
    }

    @Override
    public String getPlayerName() {
        return "nPlayer";
    }

    @Override
    public int getPlayerId() {
        return 456;
    }

    private String getPlayerPackage() {
        return "com.newin.nplayer.pro";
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
                // A playlist of one entry, or a null one, skips this block and goes to
                // launchStream.
                if (streams.getVideoPlaylist() != null && streams.getVideoPlaylist().size() > 1) {
                    playlist = playPlaylist(streams.getVideoPlaylist(), packageName, getPlayerId(), "application/x-mpegurl");
                }
            }
            // Falling back here means a failed playlist launch still gets a single-stream attempt.
            if (!playlist)
                result = launchStream(streams, resumeFrom, packageName, false, getPlayerId());
            else
                result = playlist;
        } catch (final Exception ignored) {}
        return result;
    }

}
