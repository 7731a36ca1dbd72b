/*
 * Launches VPlayer through an explicit component and its own custom view action rather than
 * ACTION_VIEW, after checking installation by package name. The intent carries the URL as data,
 * and the name as "displayName". A positive resume point is sent as "position".
 */
package dkc.video.players.external;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import dkc.video.players.entities.PlayerStreams;

public class VPlayer extends ExternalPlayer {

    public VPlayer(Context context) {
        super(context);
    }

    @Override
    public String getPlayerName() {
        return "VPlayer";
    }

    @Override
    public int getPlayerId() {
        return 444;
    }

    @Override
    public boolean isInstalled() {
        return isPackageInstalled("me.abitno.vplayer.t");
    }

    private boolean playStream(PlayerStreams streams, int resumeFrom) {
        try {
            if (streams != null) {
                final String url = streams.getUrl();
                if (url == null || url.length() <= 0)
                    return false;

                final Intent intent = new Intent();
                // Naming the activity directly sends the intent to this one screen instead of
                // letting the system resolve it.
                intent.setComponent(new ComponentName("me.abitno.vplayer.t", "me.abitno.vplayer.VideoActivity"));
                intent.setAction("me.abitno.vplayer.action.VIEW");
                intent.setData(Uri.parse(url));
                intent.putExtra("displayName", streams.getName());
                if (resumeFrom > 0)
                    intent.putExtra("position", resumeFrom);
                // Subtitles are added only when isRememberChoice is true. They go under "subPath",
                // and "subShown" is set so they display.
                if (isRememberChoice()) {
                    putSubtitleExtra(intent, streams, "subPath");
                    intent.putExtra("subShown", true);
                }
                return launchIntent(intent);
            }
        } catch (Exception ignored) {}
        return false;
    }

    @Override
    public boolean launchWithPackage(PlayerStreams streams, int resumeFrom) {
        return playStream(streams, resumeFrom);
    }


}
