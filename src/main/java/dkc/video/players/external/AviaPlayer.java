/*
 * Plays a stream in a single external media player package by launching an ACTION_VIEW intent with
 * a title and an optional resume position.
 */
package dkc.video.players.external;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import dkc.video.players.entities.PlayerStreams;

public class AviaPlayer extends ExternalPlayer {

    public AviaPlayer(Context context){
        super(context);
    }

    private boolean playInAvia(PlayerStreams streams, long position){
        try {
            if (streams != null && contextRef.get() != null) {
                String url = streams.getUrl();
                if (url != null && url.length() > 0) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String title = streams.getName();
                    if (title != null && title.length() > 0) {
                        intent.putExtra("title", title);
                    }

                    intent.setPackage("com.videon.android.mediaplayer");
                    intent.setDataAndType(Uri.parse(url), "video/*");
                    if (position > 0)
                        intent.putExtra("position", position);

                    return launchIntent(intent);
                }
            }
        } catch (Exception ignored) {}

        return false;
    }

    @Override
    public boolean isInstalled() {
        return isPackageInstalled("com.videon.android.mediaplayer");
    }

    @Override
    public boolean launchWithPackage(PlayerStreams streams, int position) {
        return playInAvia(streams, position);
    }

    @Override
    public String getPlayerName() {
        return "Avia Media Player";
    }

    @Override
    public int getPlayerId() {
        return 499;
    }
}
