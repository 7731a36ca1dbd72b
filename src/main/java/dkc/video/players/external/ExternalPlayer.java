/*
 * Picks an external video app and hands it a stream through an ACTION_VIEW intent. Static helpers
 * map a stored player id to a subclass via createPlayer, falling back to GenericVideoPlayer, and
 * keep that id in AppConfig under "default_player". A caller then uses playWithResumePrompt, which
 * may ask about resuming and then tries the subclass's launchWithPackage when its app is
 * installed, else a generic launch, else a toast. Subclasses build intents with launchStream or
 * playPlaylist plus the extra helpers, and every launch goes through launchIntent, which reads the
 * activityLaunch flag to choose between a plain start and a start for result.
 */
package dkc.video.players.external;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.MaterialDialog;
import com.peldavel.conf.AppConfig;

import logging.core.ErrorLogger;
import dkc.video.players.PlayerUtils;
import dkc.video.players.R;
import dkc.video.players.entities.File;
import dkc.video.players.entities.M3uFiles;
import dkc.video.players.entities.PlayerStreams;
import dkc.video.players.util.HeaderUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

public abstract class ExternalPlayer {

    /**
     * Held weakly so a player does not keep an Activity alive; each method re-reads it and gives
     * up (returns false or does nothing) once it is cleared.
     */
    protected final WeakReference<Context> contextRef;
    /**
     * When true and the context is an Activity, launchIntent starts the player for a result;
     * playPlaylist also skips FLAG_ACTIVITY_NEW_TASK then.
     */
    private boolean activityLaunch = false;
    private boolean openWithChooser = false;
    private boolean rememberChoice = false;
    private boolean directPlayback = false;

    public ExternalPlayer(Context context) {
        contextRef = new WeakReference<>(context);
    }

    private void playStreams(PlayerStreams streams, int resumeFrom) {
        Context context = contextRef.get();
        if (context == null)
            return;
        boolean launched = false;
        if (streams != null) {
            if (isInstalled()) {
                launched = launchWithPackage(streams, resumeFrom);
            }
            if (!launched)
                launched = launchStreams(streams, resumeFrom, 12);
        }
        if (!launched && context != null) {
            Toast.makeText(context, R.string.videoplayer_notfound, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes the list to a fixed video_playlist.m3u in the FSMEDIA download folder, so each call
     * replaces the last playlist; returns the canonical path only when saving succeeds, and null
     * when there is no folder or an IOException occurs.
     */
    public static String writePlaylist(Context context, List<File> files) {
        java.io.File folder = PlayerUtils.getDownloadDir(context, "FSMEDIA");
        if (folder != null) {
            java.io.File f = new java.io.File(folder, "video_playlist.m3u");
            try {
                String path = f.getCanonicalPath();
                if (M3uFiles.saveToM3U(files, f))
                    return path;
            } catch (IOException ignored) {
            }
        }
        return null;
    }

    /**
     * Each id here has a case in createPlayer; the generic id 12 is not included.
     */
    public static int[] getPlayerIds() {
        return new int[] {222, 422, 466, 455, 333, 458, 433, 423, 453, 456, 444, 499, 111, 901, 457, 446, 411, 477, 488,
                489, 487
        };
    }

    public static String getMimeType(String path) {
        String type = "video/*";
        if (path != null) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(path);
            if (path.startsWith("rtmp:")) {
                type = "video/*";
            } else if ("mp4".equalsIgnoreCase(extension) || path.toLowerCase().endsWith(".mp4") ||
                    path.toLowerCase().contains(".mp4?")) {
                type = "video/mp4";
            } else if ("mkv".equalsIgnoreCase(extension) || path.toLowerCase().endsWith(".mkv") ||
                    path.toLowerCase().contains(".mkv?")) {
                type = "video/mkv";
            } else if ("avi".equalsIgnoreCase(extension) || path.toLowerCase().endsWith(".avi") ||
                    path.toLowerCase().contains(".avi?")) {
                type = "video/avi";
            } else if ("m3u8".equalsIgnoreCase(extension) || path.toLowerCase().endsWith(".m3u8") ||
                    path.toLowerCase().endsWith(".manifest") || path.toLowerCase().contains(".m3u8?")) {
                type = "application/vnd.apple.mpegurl";
            }
        }
        return type;
    }

    /**
     * Returns the subclass for the stored default id; any id without a case, including 12, yields
     * GenericVideoPlayer, whose flag is true when the stored id is zero or negative.
     */
    public static ExternalPlayer getPlayer(Context context) {
        ExternalPlayer player = createPlayer(getDefaultPlayerId(context), context);
        if (player == null)
            player = new GenericVideoPlayer(context, getDefaultPlayerId(context) <= 0);
        return player;
    }

    /**
     * The id is stored as a string by setDefaultPlayer and parsed back here; a null context gets
     * 12 without reading AppConfig.
     */
    public static int getDefaultPlayerId(Context context) {
        // 12 has no dedicated player, so the generic one is used
        if (context == null)
            return 12;
        return Integer.parseInt(AppConfig.getString(context, "default_player", String.valueOf(12)));
    }

    /**
     * Returns null for ids with no case, so callers must handle null or go through getPlayer.
     */
    public static ExternalPlayer createPlayer(int playerId, Context context) {
        ExternalPlayer player;
        switch (playerId) {

            case 466:
                player = new VlcPlayer(context);
                break;
            case 422:
                player = new ArchosPlayer(context);
                break;
            case 222:
                player = new MxPlayer(context);
                break;
            case 446:
                player = new MpvPlayer(context);
                break;
            case 455:
                player = new BsPlayer(context);
                break;
            case 453:
                player = new NightVideoPlayer(context);
                break;
            case 333:
                player = new DicePlayer(context);
                break;
            case 458:
                player = new VxgPlayer(context);
                break;
            case 457:
                player = new WiseplayPlayer(context);
                break;
            case 423:
                player = new NovaPlayer(context);
                break;
            case 433:
                player = new WondersharePlayer(context);
                break;
            case 444:
                player = new VPlayer(context);
                break;
            case 456:
                player = new NPlayerProvider(context);
                break;
            case 499:
                player = new AviaPlayer(context);
                break;
            case 901:
                player = new VegaPlayer(context);
                break;
            case 411:
                player = new TvdPlayer(context);
                break;
            case 477:
                player = new GalleryPlayer(context);
                break;
            case 488:
                player = new SamsungPlayer(context);
                break;
            case 489:
                player = new SonyPlayer(context);
                break;
            case 111:
                player = new ViMuPlayer(context);
                break;
            case 487:
                player = new MiuiPlayer(context);
                break;
            default:
                player = null;
                break;
        }
        return player;
    }

    public static void setDefaultPlayer(Context context, int playerId) {
        AppConfig.putString(context, "default_player", Integer.toString(playerId));
    }

    public abstract String getPlayerName();

    public void setActivityLaunch(boolean activityLaunch) {
        this.activityLaunch = activityLaunch;
    }

    public void setOpenWithChooser(boolean openWithChooser) {
        this.openWithChooser = openWithChooser;
    }

    /**
     * Returns whatever PlayerUtils reports for the start; the for-result path passes this player's
     * id along with the intent, the other path uses the stored context as it is.
     */
    protected boolean launchIntent(Intent intent) {
        Context context = contextRef.get();
        if (context == null)
            return false;
        if (activityLaunch && context instanceof Activity) {
            return PlayerUtils.startIntentForResult((Activity) context, intent, getPlayerId());
        } else {
            return PlayerUtils.startIntent(context, intent);
        }
    }

    /**
     * Only the first audio entry is sent, trimmed; a missing or empty list or a blank entry adds
     * nothing, and any exception is logged rather than thrown.
     */
    protected void putAudioExtra(Intent intent, PlayerStreams streams, String name) {
        try {
            if (intent == null || streams == null || streams.getAudio() == null || streams.getAudio().size() <= 0)
                return;

            String audio = streams.getAudio().get(0).trim();
            if (audio.length() > 0)
                intent.putExtra(name, audio);
        } catch (Exception e) {
            ErrorLogger.e(e, "parsing audios");
        }
    }

    /**
     * Takes the first subtitle array and sends its first element, trimmed; the other elements and
     * later arrays are ignored.
     */
    protected void putSubtitleExtra(Intent intent, PlayerStreams streams, String name) {
        try {
            if (intent == null || streams == null || streams.getSubs() == null || streams.getSubs().size() <= 0)
                return;
            String[] sub = streams.getSubs().get(0);
            if (sub != null && sub.length > 0 && !TextUtils.isEmpty(sub[0]))
                intent.putExtra(name, sub[0].trim());
        } catch (Exception e) {
            ErrorLogger.e(e, "parsing subs");
        }
    }

    public boolean supportsPlaylist() {
        return false;
    }

    public boolean isDirectPlayback() {
        return directPlayback;
    }

    public boolean isRememberChoice() {
        return rememberChoice;
    }

    public abstract boolean isInstalled();

    public boolean isActivityLaunch() {
        return activityLaunch;
    }

    public boolean isOpenWithChooser() {
        return openWithChooser;
    }

    protected boolean isPackageInstalled(String packageName) {
        if (contextRef.get() == null)
            return false;

        return PlayerUtils.isPackageInstalled(packageName, contextRef.get());
    }

    protected boolean launchStreams(PlayerStreams streams, int resumeFrom, int playerId) {
        return launchStream(streams, resumeFrom, null, false, playerId);
    }

    /**
     * Writes the files as an M3U playlist and opens it in the given package; returns false for a
     * cleared context, an empty list, a failed write or any exception.
     */
    public boolean playPlaylist(List<File> files, String packageName, int playerId, String mimeType) {
        try {
            Context context = contextRef.get();
            if (context == null || files == null || files.size() <= 0)
                return false;

            String path = writePlaylist(context, files);
            if (path != null) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setPackage(packageName);
                java.io.File f = new java.io.File(path);
                Uri uri = Uri.fromFile(f);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fsmedia_provider", f);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                intent.setDataAndType(uri, TextUtils.isEmpty(mimeType) ? "video/*" : mimeType);
                // A start without result, possibly from a non-Activity context, needs a new task.
                if (!activityLaunch && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                return launchIntent(intent);
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Builds the view intent from streams.getUrl() and returns false when streams or the URL is
     * missing, the context is gone or anything throws. Thumbnail, title and resume position are
     * each put under several extra names so that different players can find them.
     */
    protected boolean launchStream(PlayerStreams streams, int resumeFrom, String packageName, boolean chooser, int playerId) {
        if (streams != null) {
            try {
                String url = streams.getUrl();
                if (url != null && url.length() > 0) {
                    Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                    if (packageName != null && packageName.length() > 1) {
                        i.setPackage(packageName);
                    }

                    if (!TextUtils.isEmpty(streams.getThumbnail())) {
                        i.putExtra("poster", streams.getThumbnail());
                        i.putExtra("cover", streams.getThumbnail());
                        i.putExtra("artwork", streams.getThumbnail());
                    }

                    String name = streams.getName();

                    if (!TextUtils.isEmpty(name)) {
                        i.putExtra("title", name);
                        i.putExtra("displayName", name);
                        i.putExtra("forcename", name);
                    }

                    // players 411 and 477 always get the generic video type
                    if (url.startsWith("rtmp:")) {
                        // rtmp URLs are sent with data only and no MIME type.
                        i.setData(Uri.parse(url));
                    } else if (!TextUtils.isEmpty(packageName) && playerId != 411 && playerId != 477) {
                        String mimeType = streams.getContentType();
                        i.setDataAndType(Uri.parse(url), mimeType);
                    } else {
                        i.setDataAndType(Uri.parse(url), "video/*");
                    }

                    // Headers are passed through both HeaderUtils calls only when the map is
                    // non-empty.
                    if (streams.getHeaders() != null && streams.getHeaders().size() > 0) {
                        HeaderUtils.putHeaders(i, streams.getHeaders());
                        HeaderUtils.putHeaderExtras(i, streams.getHeaders());
                    }

                    // A zero or negative position sends no resume extras, so the player starts
                    // from the beginning.
                    if (resumeFrom > 0) {
                        i.putExtra("current_position", resumeFrom);
                        i.putExtra("position", resumeFrom);
                        i.putExtra("from_start", resumeFrom);
                        i.putExtra("startfrom", resumeFrom);
                    }

                    Context context = contextRef.get();
                    if (context != null) {
                        // The chooser uses R.string.play_with as its title and is still started
                        // through launchIntent.
                        if (chooser) {
                            return launchIntent(Intent.createChooser(i, contextRef.get().getResources().getText(R.string.play_with)));
                        } else {
                            return launchIntent(i);
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    protected abstract boolean launchWithPackage(PlayerStreams streams, int resumeFrom);

    public abstract int getPlayerId();

    /**
     * The dialog appears only when resumeFrom is positive, the subclass overrides shouldAskResume
     * to return true and autoResume is false; continue resumes at resumeFrom and cancel restarts
     * at 0. In every other case playback starts at once with resumeFrom.
     */
    public void playWithResumePrompt(PlayerStreams streams, int resumeFrom, boolean autoResume) {
        if (resumeFrom > 0 && shouldAskResume() && !autoResume) {
            MaterialDialog dialog = new MaterialDialog(contextRef.get(), MaterialDialog.getDEFAULT_BEHAVIOR());
            dialog.title(null, streams.getName());
            dialog.message(R.string.resume_playback_warning, null, null);
            dialog.positiveButton(R.string.resume_playback_continue, null, new Function1<MaterialDialog, Unit>() {
                @Override
                public Unit invoke(MaterialDialog materialDialog) {
                    playStreams(streams, resumeFrom);
                    return null;
                }
            });
            dialog.negativeButton(R.string.resume_playback_cancel, null, new Function1<MaterialDialog, Unit>() {
                @Override
                public Unit invoke(MaterialDialog materialDialog) {
                    playStreams(streams, 0);
                    return null;
                }
            });
            dialog.show();
        } else
            playStreams(streams, resumeFrom);
    }

    /**
     * Subclasses return true to have playWithResumePrompt ask before resuming.
     */
    public boolean shouldAskResume() {
        return false;
    }

    public void setRememberChoice(boolean rememberChoice) {
        this.rememberChoice = rememberChoice;
    }

    /**
     * Ids of 100 or below, such as the generic 12, are not valid; e.g. 111 passes.
     */
    public static boolean isValidPlayerId(int playerId) {
        return playerId > 100;
    }
}
