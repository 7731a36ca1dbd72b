/*
 * Launches VLC, picking whichever of three package names is installed, either as a single stream
 * or as a playlist written to a file. It also reads VLC's result intent back into a PlaybackState.
 * launchWithPackage tries the playlist path only when the chooser option is on and more than one
 * entry exists. It falls back to playStream when that path returns false.
 */
package dkc.video.players.external;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import dkc.video.players.entities.File;
import dkc.video.players.entities.PlayerStreams;
import dkc.video.players.external.result.PlaybackState;
import dkc.video.players.external.result.ResumeFactory;

import java.util.ArrayList;
import java.util.List;

public class VlcPlayer extends ExternalPlayer implements ResumeFactory {

    /**
     * The packages are checked in a fixed order: release, debug, then beta. If none is installed,
     * the release name is returned anyway. Each call queries the package manager again.
     */
    private String getPlayerPackage() {
        return isPackageInstalled("org.videolan.vlc")
                ? "org.videolan.vlc"
                :  isPackageInstalled("org.videolan.vlc.debug")
                ? "org.videolan.vlc.debug"
                :  isPackageInstalled("org.videolan.vlc.betav7neon")
                ? "org.videolan.vlc.betav7neon"
                : "org.videolan.vlc";
    }

    public VlcPlayer(Context context) {
        super(context);
    }

    @Override
    public boolean supportsPlaylist() {
        return true;
    }

    @Override
    public String getPlayerName() {
        return "VLC Player";
    }

    @Override
    public int getPlayerId() {
        return 466;
    }

    @Override
    public boolean isInstalled() {
        return isPackageInstalled("org.videolan.vlc")
                || isPackageInstalled("org.videolan.vlc.debug")
                || isPackageInstalled("org.videolan.vlc.betav7neon");
    }

    private boolean playStream(PlayerStreams streams, int resumeFrom) {
        try {
            if (streams != null) {
                final String url = streams.getUrl();
                if (url == null || url.length() <= 0)
                    return false;

                final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // The activity class name is built from the chosen package, for example
                // "org.videolan.vlc.gui.video.VideoPlayerActivity".
                i.setComponent(new ComponentName(getPlayerPackage(), getPlayerPackage() + ".gui.video.VideoPlayerActivity"));

                String name = streams.getName();
                if (!TextUtils.isEmpty(name))
                    i.putExtra("title", name);
                // RTMP URLs are sent without a MIME type. Every other URL gets the stream's
                // content type.
                if (url.startsWith("rtmp:"))
                    i.setData(Uri.parse(url));
                else
                    i.setDataAndType(Uri.parse(url), streams.getContentType());
                i.putExtra("artworkMrl", streams.getThumbnail());
                if (resumeFrom > 0) {
                    // The resume point is widened to long for VLC's "position" extra. "from_start"
                    // false is sent alongside it.
                    i.putExtra("position", (long)resumeFrom);
                    i.putExtra("from_start", false);
                }

                // Only the first subtitle entry is used, and of it only element 0, and only when
                // that element is non-empty.
                ArrayList<String[]> subtitles = streams.getSubs();
                if (subtitles != null && subtitles.size() > 0) {
                    String[] subtitle = subtitles.get(0);
                    if (subtitle != null && subtitle.length > 0 && !TextUtils.isEmpty(subtitle[0]))
                        i.putExtra("subtitles_location", subtitle[0]);
                }
                return launchIntent(i);
            }
        } catch (Exception ignored) {}
        return false;
    }


    /**
     * Plays a list by writing it to a file and opening that file in VLC. The first item supplies
     * the artwork and title, and "opened_position" 0 starts at that first item. A null context, a
     * null or empty list, a null file path or any exception gives false.
     */
    public boolean playPlaylistFile(List<File> items, int resumeFrom) {
        try {
            Context context = contextRef.get();
            if (context == null || items == null || items.size() <= 0)
                return false;
            String listFile = writePlaylist(context, items);
            if (listFile != null) {
                File current =  items.get(0);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.putExtra("artworkMrl", current.getThumbnail());
                if (resumeFrom > 0) {
                    intent.putExtra("position", (long)resumeFrom);
                    intent.putExtra("from_start", false);
                }
                intent.putExtra("opened_position", 0);

                intent.setComponent(new ComponentName(getPlayerPackage(), getPlayerPackage() + ".gui.video.VideoPlayerActivity"));
                java.io.File file = new java.io.File(listFile);
                Uri data = Uri.fromFile(file);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    data = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fsmedia_provider", file);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                intent.setData(data);

                intent.putExtra("title", current.getTitle());
                // When the launch is not from an Activity, NEW_TASK is needed to start another
                // app's activity from a non-activity context. Here it is added only on N and
                // later.
                if (!isActivityLaunch() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                return launchIntent(intent);
            }
        } catch (final Exception ignored) {}
        return false;
    }



    @Override
    public boolean launchWithPackage(PlayerStreams streams, int resumeFrom) {
        boolean result = false;
        try {
            getPlayerPackage();
            boolean playlist = false;
            if (streams != null && isOpenWithChooser()) {
                if (streams.getVideoPlaylist() != null && streams.getVideoPlaylist().size() > 1) {
                    playlist = playPlaylistFile(streams.getVideoPlaylist(), resumeFrom);
                }
            }
            if (!playlist)
                result = playStream(streams, resumeFrom);
            else
                result = playlist;
        } catch (final Exception ignored) {}
        return result;
    }


    /**
     * Result codes 0 and 2 to 5 set the repeat count to 4. RESULT_OK (-1) sets it to 0. Any other
     * code leaves it unset. The position is stored even when it is -1.
     */
    @Override
    public PlaybackState read(final int resultCode, final Intent data) {
        if (data == null)
            return null;
        final PlaybackState result = new PlaybackState();

        if (resultCode == Activity.RESULT_CANCELED
                || resultCode == 2
                || resultCode == 3
                || resultCode == 4
                || resultCode == 5)
            result.setRepeatCount(4);

        if (resultCode == Activity.RESULT_OK) {
            result.setRepeatCount(0);
        }
        final long pos = data.getLongExtra("extra_position", -1);
        result.setPosition(pos);
        final long duration = data.getLongExtra("extra_duration", -1);
        if (duration > 0) {
            result.setDuration(duration);
            // treated as watched from 95% on
            final int res = (int) (pos * 100.0f / duration);
            if (res >= 95) {
                result.setCompleted(true);
            }
        }
        final Uri uri = data.getData();
        if (uri != null) {
            result.setUrl(uri.toString());
        } else {
            final String url = data.getStringExtra("extra_uri");
            if (!TextUtils.isEmpty(url)) {
                if (url.startsWith("content")) {
                    result.setCompleted(false);
                    result.setRepeatCount(4);
                }
                result.setUrl(url);
            }
        }
        return result;
    }

}
