/*
 * Launches Nova Video Player with a single ACTION_VIEW intent bound to its package, after checking
 * installation by that package name. The stream URL and content type become the intent data. The
 * name, resume position and thumbnail travel as the extras "title", "position" and "poster". A
 * null stream set, an empty URL or any exception gives false.
 */
package dkc.video.players.external;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import dkc.video.players.entities.PlayerStreams;

public class NovaPlayer extends ExternalPlayer {

    public NovaPlayer(Context context) {
        super(context);
    }

    private static String novaPackage = "org.courville.nova";

    @Override
    public String getPlayerName() {
        return "Nova Video Player";
    }

    @Override
    public int getPlayerId() {
        return 423;
    }

    @Override
    public boolean isInstalled() {
        return isPackageInstalled(novaPackage);
    }

    @Override
    public boolean launchWithPackage(PlayerStreams streams, int resumeFrom) {
        try {
            if (streams != null) {
                final String url = streams.getUrl();
                // An empty URL would give Uri.parse nothing to play, so the launch stops here.
                if (url == null || url.length() <= 0)
                    return false;
                final Intent i = new Intent(Intent.ACTION_VIEW);
                i.setPackage(novaPackage);
                i.setDataAndType(Uri.parse(url), streams.getContentType());
                i.putExtra("title", streams.getName());
                // A resumeFrom of zero or less means start from the beginning, so no position
                // extra is sent.
                if (resumeFrom > 0)
                    i.putExtra("position", resumeFrom);
                if (!TextUtils.isEmpty(streams.getThumbnail()))
                    i.putExtra("poster", streams.getThumbnail());
                return launchIntent(i);
            }
        } catch (final Exception ignored) {}
        return false;
    }

}
