/*
 * Launches the VEGA player with an ACTION_VIEW intent bound to its package, and reads its playback
 * result back. The intent carries the title, poster, first file's subtitle, HTTP headers and
 * resume position. read turns the returned intent into a PlaybackState from the result code and
 * the "end_by" and "position" extras. shouldAskResume returns true.
 */
package dkc.video.players.external;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import dkc.video.players.entities.PlayerStreams;
import dkc.video.players.external.result.PlaybackState;
import dkc.video.players.external.result.ResumeFactory;
import dkc.video.players.util.HeaderUtils;

public class VegaPlayer extends ExternalPlayer implements ResumeFactory {
    public VegaPlayer(Context context) {
        super(context);
    }

    @Override
    public boolean supportsPlaylist() {
        return false;
    }

    @Override
    public String getPlayerName() {
        return "VEGA Player";
    }

    @Override
    public int getPlayerId() {
        return 901;
    }

    @Override
    public boolean isInstalled() {
        return isPackageInstalled("dkc.video.player");
    }

    private boolean playStream(PlayerStreams streams,  int resumeFrom) {
        try {
            // getFirstFile must be non-null, because its subtitle is read further down without
            // another check.
            if (streams != null && streams.getFirstFile() != null) {
                final String url = streams.getUrl();
                if (url == null || url.length() <= 0)
                    return false;

                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setPackage("dkc.video.player");
                intent.setDataAndType(Uri.parse(url), streams.getContentType());
                intent.putExtra("title", streams.getName());
                if (!TextUtils.isEmpty(streams.getThumbnail()))
                    intent.putExtra("poster", streams.getThumbnail());
                if (!TextUtils.isEmpty(streams.getFirstFile().getSubtitle()))
                    intent.putExtra("subtitle", streams.getFirstFile().getSubtitle());
                HeaderUtils.putHeaders(intent, streams.getHeaders());
                if (resumeFrom > 0)
                    intent.putExtra("position", resumeFrom);
                return launchIntent(intent);
            }
        } catch (final Exception ignored) {}
        return false;
    }

    @Override
    public boolean launchWithPackage(PlayerStreams streams, int resumeFrom) {
        return playStream(streams, resumeFrom);
    }

    @Override
    public boolean shouldAskResume() {
        return true;
    }

    /**
     * The returned state depends on the result code. With RESULT_OK, the repeat count comes from
     * "end_by" (0 for "user", 1 for "playback_completion"), and position and URL are filled in.
     * With RESULT_CANCELED, the repeat count is 4 and no position is set. With RESULT_FIRST_USER,
     * the count is forced to 4 and the position and URL are still kept.
     */
    @Override
    public PlaybackState read(final int resultCode, final Intent data) {
        if (data == null)
            return null;
        final PlaybackState result = new PlaybackState();

        final String endBy = data.getStringExtra("end_by");
        if(endBy != null) {
            if (endBy.equals("user"))
                result.setRepeatCount(0);
            else if (endBy.equals("playback_completion"))
                result.setRepeatCount(1);
        }

        // The position may arrive as an int or a long. If the int lookup gives -1, the long value
        // is read and narrowed to int.
        int pos = data.getIntExtra("position", -1);
        if (pos < 0)
            pos = (int)data.getLongExtra("position", -1);

        // This runs after the "end_by" handling, so it overrides any repeat count set there.
        if (resultCode == Activity.RESULT_CANCELED || resultCode == Activity.RESULT_FIRST_USER)
            result.setRepeatCount(4);

        if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_FIRST_USER) {
            result.setPosition(pos);
            final Uri uri = data.getData();
            if (uri != null) {
                result.setUrl(uri.toString());
            }
        }
        return result;
    }
}
