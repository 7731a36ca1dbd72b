/*
 * Starts a stream in an external player by naming its splash activity explicitly. The intent
 * carries the data, content type, an optional position and, conditionally, a subtitle URL extra.
 */
package dkc.video.players.external;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import dkc.video.players.entities.PlayerStreams;

public class DicePlayer extends ExternalPlayer {
    /**
     * Used both for the installation check and as the package of the explicit component.
     */
    private static String packageName = "com.inisoft.mediaplayer.a";

    public DicePlayer(Context context){
        super(context);
    }

    /**
     * Null streams, an empty URL or any exception give false. The intent has no action, only the
     * component. The position extra is an int and is added only when positive. The subtitle extra
     * is added only when isRememberChoice returns true.
     */
    private boolean playInDice(PlayerStreams streams, int position){
        try {
            if (streams != null) {
                String url = streams.getUrl();
                if (url != null && url.length() > 0) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(packageName, "com.inisoft.mediaplayer.a.SplashActivity"));
                    intent.setDataAndType(Uri.parse(url), streams.getContentType());
                    if (position > 0) {
                        intent.putExtra("position", position);
                    }
                    if (isRememberChoice())
                        putSubtitleExtra(intent, streams, "MEDIA_SUBTITLE_URL");

                    return launchIntent(intent);
                }
            }
        } catch (Exception ignored) {}

        return false;
    }

    @Override
    public boolean isInstalled() {
        return isPackageInstalled(packageName);
    }

    @Override
    public boolean launchWithPackage(PlayerStreams streams, int position) {
        return playInDice(streams, position);
    }

    @Override
    public String getPlayerName() {
        return "Dice Player";
    }

    @Override
    public int getPlayerId() {
        return 333;
    }
}
