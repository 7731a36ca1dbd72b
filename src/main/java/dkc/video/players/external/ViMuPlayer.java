/*
 * Launches ViMu Player and reads its playback result back. When the chooser option is on and the
 * playlist has more than one entry, it sends a file list intent with parallel URL and title
 * arrays. Otherwise it targets the player activity directly with one URL. Subtitle, audio, resume
 * and header extras are added on top. Any failure yields false.
 */
package dkc.video.players.external;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import dkc.video.players.entities.File;
import dkc.video.players.entities.PlayerStreams;
import dkc.video.players.external.result.PlaybackState;
import dkc.video.players.external.result.ResumeFactory;
import dkc.video.players.util.HeaderUtils;

import java.util.ArrayList;

public class ViMuPlayer extends ExternalPlayer implements ResumeFactory {

    public ViMuPlayer(Context context) {
        super(context);
    }

    @Override
    public boolean supportsPlaylist() {
        return true;
    }

    @Override
    public String getPlayerName() {
        return "ViMu Player";
    }

    @Override
    public int getPlayerId() {
        return 111;
    }

    @Override
    public boolean isInstalled() {
        return isPackageInstalled(gtvboxPackage);
    }

    /**
     * This field is static and initialised at class load, so isInstalled can use it even though
     * the field is declared below it.
     */
    private static String gtvboxPackage = "net.gtvbox.videoplayer";

    private boolean playStream(PlayerStreams streams, int resumeFrom) {
        try {
            if (streams != null) {
                final String url = streams.getUrl();
                if (url == null || url.length() <= 0)
                    return false;

                final Intent i = new Intent(Intent.ACTION_VIEW);
                // The two option flags each enable one kind of external track. isRememberChoice
                // adds subtitles under "forcedsrt", and isDirectPlayback adds audio under
                // "extsound".
                if (isRememberChoice()) {
                    putSubtitleExtra(i, streams, "forcedsrt");
                }

                if (isDirectPlayback()) {
                    putAudioExtra(i, streams, "extsound");
                }

                // In this playlist mode, the data URI stays the first stream's URL, but the type
                // is the player's file-list type. Index i of "asusfilelist" matches index i of
                // "asusnamelist".
                if (isOpenWithChooser() && streams.getVideoPlaylist() != null
                        && streams.getVideoPlaylist().size() > 1) {
                    i.setDataAndType(Uri.parse(url), "application/vnd.gtvbox.filelist");
                    i.setPackage(gtvboxPackage);
                    ArrayList<String> names = new ArrayList<>();
                    ArrayList<String> uris = new ArrayList<>();
                    for (File file : streams.getVideoPlaylist()) {
                        names.add(file.getTitle());
                        uris.add(file.getUrl());
                    }
                    i.putStringArrayListExtra("asusfilelist", uris);
                    i.putStringArrayListExtra("asusnamelist", names);
                } else {
                    // Single-stream mode names the activity directly. It sends "forcename" only
                    // for a non-empty name.
                    i.setComponent(new ComponentName(gtvboxPackage, "net.gtvbox.videoplayer.PlayerActivity"));
                    i.setDataAndType(Uri.parse(url), streams.getContentType());
                    String name = streams.getName();
                    if (name != null && name.length() > 0)
                        i.putExtra("forcename", name);
                }

                // The same resume value goes under two keys, "position" and "startfrom".
                if (resumeFrom > 0) {
                    i.putExtra("position", resumeFrom);
                    i.putExtra("startfrom", resumeFrom);
                }
                i.putExtra("forcedirect", true);
                i.putExtra("forceresume", true);

                // Headers are written by both HeaderUtils methods, and only when at least one
                // header exists.
                if (streams.getHeaders() != null && streams.getHeaders().size() > 0) {
                    HeaderUtils.putHttpHeaders(i, streams.getHeaders());
                    HeaderUtils.putHeaders(i, streams.getHeaders());
                }

                return launchIntent(i);
            }
        } catch (final Exception ignored) {
        }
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

    @Override
    public PlaybackState read(final int resultCode, final Intent data) {
        // The result code itself is stored as the repeat count. A null state from fromIntent is
        // passed through unchanged.
        PlaybackState result = PlaybackState.fromIntent(data);
        if (result != null)
            result.setRepeatCount(resultCode);
        return result;
    }

}
