/*
 * Fallback player that always reports itself as installed and passes streams to the base class
 * launchStream with no package, optionally through a chooser.
 */
package dkc.video.players.external;

import android.content.Context;

import dkc.video.players.entities.PlayerStreams;

public class GenericVideoPlayer extends ExternalPlayer {
    /**
     * Set at construction and forwarded to every launch.
     */
    private boolean useChooser = false;
    
    public GenericVideoPlayer(Context context, boolean useChooser){
        super(context);
        this.useChooser = useChooser;
    }

    @Override
    public boolean launchWithPackage(PlayerStreams streams, int position) {
        return launchStream(streams, position, null, useChooser, getPlayerId());
    }

    @Override
    public String getPlayerName() {
        return "Video";
    }

    @Override
    public boolean isInstalled() {
        return true;
    }

    @Override
    public int getPlayerId() {
        return 12;
    }
}
