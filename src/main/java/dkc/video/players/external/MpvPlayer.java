/*
 * Launches a stream in one external player package through an ACTION_VIEW intent. The intent
 * carries a title, an optional position and, when isRememberChoice is on, subtitles added with the
 * static helper in MxPlayer.
 */
package dkc.video.players.external;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import dkc.video.players.entities.PlayerStreams;

public class MpvPlayer extends ExternalPlayer {
    public MpvPlayer(Context context){
        super(context);
    }

    /**
     * Null streams, an empty URL or any exception return false.
     */
    private boolean playInMpv(PlayerStreams streams, int position){
        try {
            if (streams != null) {
                String url = streams.getUrl();
                if (url != null && url.length() > 0) {
                    // Only the URI is set here; no content type is attached, unlike most of the
                    // other players.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setPackage("is.xyz.mpv");
                    intent.putExtra("title", streams.getName());
                    if (position > 0)
                        intent.putExtra("position", position);

                    if (isRememberChoice()) {
                        // The same subtitle URI array is put under both keys.
                        MxPlayer.putSubtitles(intent, streams, "subs");
                        MxPlayer.putSubtitles(intent, streams, "subs.enable");
                    }

                    return launchIntent(intent);
                }
            }
        } catch (Exception ignored) {}

        return false;
    }

    @Override
    public boolean isInstalled() {
        return isPackageInstalled("is.xyz.mpv");
    }

    @Override
    public boolean launchWithPackage(PlayerStreams streams, int position) {
        return playInMpv(streams, position);
    }

    @Override
    public String getPlayerName() {
        return "MPV";
    }

    @Override
    public int getPlayerId() {
        return 446;
    }
}
