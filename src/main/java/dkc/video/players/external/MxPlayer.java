/*
 * Launches a stream in one of three packages of an external player and reads back the playback
 * result. playInMx builds the ACTION_VIEW intent with subtitles, decode mode, title, file name, an
 * optional playlist, position and headers. launchMxIntent then picks the package or activity class
 * and asks for a result only when the context is an Activity. read, from ResumeFactory, turns the
 * returned intent into a PlaybackState with position, duration, completion and a repeat count.
 * putSubtitles is static so other players reuse it.
 */
package dkc.video.players.external;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import com.peldavel.conf.AppConfig;

import dkc.video.players.PlayerUtils;
import dkc.video.players.util.HeaderUtils;
import dkc.video.players.entities.File;
import dkc.video.players.entities.PlayerStreams;
import dkc.video.players.external.result.PlaybackState;
import dkc.video.players.external.result.ResumeFactory;

import java.util.ArrayList;
import java.util.List;

public class MxPlayer extends ExternalPlayer implements ResumeFactory {
    public MxPlayer(Context context){
        super(context);
    }

    /**
     * Adds list extras only when the playlist has more than one file, and the URI, name and file
     * name arrays share indexes with the playlist. Each file name prefers the entry's
     * open-subtitle query over its plain file name. The file name array is attached only when the
     * top-level streams has an open-subtitle query or a file name. For example, a two-item
     * playlist whose streams has neither gets URIs and names but no file names.
     */
    private void putPlaylistExtras(Intent intent, PlayerStreams streams){
        if (intent != null && streams != null){
            List<File> playlist = streams.getVideoPlaylist();
            if (playlist != null && playlist.size() > 1){
                Parcelable[] uris = new Parcelable[playlist.size()];
                List<String> names = new ArrayList<>();
                List<String> filenames = new ArrayList<>();
                for (int i = 0; i < playlist.size(); i++){
                    File current = playlist.get(i);
                    uris[i] = Uri.parse(current.getUrl());
                    names.add(current.getTitle());
                    if (!TextUtils.isEmpty(current.getOpenSubQuery())) {
                        filenames.add(current.getOpenSubQuery());
                    } else {
                        filenames.add(current.getFileName());
                    }
                }

                intent.putExtra("video_list_is_explicit", true);
                intent.putExtra("video_list", uris);
                intent.putExtra("video_list.name", names.toArray(new String[names.size()]));
                if (!TextUtils.isEmpty(streams.getOpenSubQuery()) || !TextUtils.isEmpty(streams.getFileName())) {
                    intent.putExtra("video_list.filename", filenames.toArray(new String[filenames.size()]));
                }
            }
        }
    }

    /**
     * Uses only the first entry from getSubs and trims each URL before parsing. If an exception
     * occurs, such as from a null element in that array, it is logged and the extra is not added,
     * because putExtra comes after the loop.
     */
    public static void putSubtitles(Intent intent, PlayerStreams streams, String extra){
        try{
            if (intent != null && streams != null) {
                if (streams.getSubs() != null && streams.getSubs().size() > 0) {
                    String[] subs = streams.getSubs().get(0);
                    if (subs != null && subs.length > 0) {
                        Parcelable[] uris = new Parcelable[subs.length];
                        for (int i = 0; i < subs.length; i++) {
                            uris[i] = Uri.parse(subs[i].trim());
                        }

                        intent.putExtra(extra, uris);
                    }
                }
            }
        } catch (Exception e){
            timber.log.Timber.e(e, "parsing subs");
        }
    }

    private boolean playInMx(PlayerStreams streams, int position){
        try {
            if (streams != null) {
                String url = streams.getUrl();
                if (url != null && url.length() > 0) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (isRememberChoice()) {
                        putSubtitles(intent, streams, "subs");
                        putSubtitles(intent, streams, "subs.enable");
                    }

                    // A config flag read through the live context selects decode mode 1.
                    // Otherwise, a URL containing the given host substring selects 4. With
                    // neither, no decode mode is sent.
                    if (AppConfig.getBoolean(contextRef.get(), "use_hw_formx", Boolean.FALSE)){
                        intent.putExtra("decode_mode", (byte)1);
                    } else if (url.contains("emule.is")) {
                        intent.putExtra("decode_mode", (byte) 4);
                    }

                    String title = streams.getName();
                    if (title != null && title.length() > 0) {
                        intent.putExtra("title", title);
                    }

                    String filename = streams.getFileName();

                    // A non-empty open-subtitle query replaces the file name in the filename
                    // extra.
                    if (!TextUtils.isEmpty(streams.getOpenSubQuery())) {
                        filename = streams.getOpenSubQuery();
                    }
                    if (!TextUtils.isEmpty(filename)) {
                        intent.putExtra("filename", filename);
                    }

                    // Playlist extras are attached only when the chooser option is on.
                    if (isOpenWithChooser()) {
                        putPlaylistExtras(intent, streams);

                        intent.putExtra("suppress_error_message", false);
                    }

                    if (position > 0)
                        intent.putExtra("position", position);

                    HeaderUtils.putHeaders(intent, streams.getHeaders());

                    // URLs starting with rtmp: get data only; all other URLs also carry the
                    // stream's content type.
                    if (url.startsWith("rtmp:")) {
                        intent.setData(Uri.parse(url));
                    } else{
                        intent.setDataAndType(Uri.parse(url), streams.getContentType());
                    }
                    return launchMxIntent(intent);
                }
            }
        } catch (Exception ignored) {}
        return false;
    }

    /**
     * Returns false without a context. With an Activity context it asks for a result and launches
     * an explicit activity: in the pro package when installed, otherwise in the ad package. If
     * that launch fails with pro installed, a second class name in the pro package is tried. Other
     * contexts get package-only targeting where beta overrides pro, so pro and beta together end
     * up on beta, and ad is used only when neither is installed.
     */
    private boolean launchMxIntent(Intent intent) {
        Context context = contextRef.get();
        if (context != null) {
            boolean hasPro = isPackageInstalled("com.mxtech.videoplayer.pro");
            boolean hasBeta = isPackageInstalled("com.mxtech.videoplayer.beta");

            if (context instanceof Activity) {
                intent.putExtra("return_result", true);

                if (hasPro)
                    intent.setClassName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen");
                else
                    intent.setClassName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");

                if (!launchIntent(intent)) {
                    if (hasPro) {
                        intent.setClassName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.pro.ActivityScreen");
                        return launchIntent(intent);
                    }
                    return false;
                }

                return true;
            }

            if (hasPro)
                intent.setPackage("com.mxtech.videoplayer.pro");

            if (hasBeta)
                intent.setPackage("com.mxtech.videoplayer.beta");
            else if (!hasPro)
                intent.setPackage("com.mxtech.videoplayer.ad");

            return PlayerUtils.startIntent(context, intent);
        }
        return false;
    }

    @Override
    public PlaybackState read(int responseCode, Intent intent) {

        // A null intent gives null, not an empty state.
        if (intent == null)
            return null;

        PlaybackState playbackState = new PlaybackState();
        String end_by = intent.getStringExtra("end_by");

        // end_by sets the first repeat count: 0 for user, and 1 plus completed for playback
        // completion. Any other value leaves the defaults.
        if (end_by != null){
            if (end_by.equals("user")){
                playbackState.setRepeatCount(0);
            } else if(end_by.equals("playback_completion")){
                playbackState.setRepeatCount(1);
                playbackState.setCompleted(true);
            }
        }

        // RESULT_CANCELED and RESULT_FIRST_USER overwrite that repeat count with 4.
        // RESULT_FIRST_USER also enters the block below, so it gets both.
        if (responseCode == Activity.RESULT_CANCELED || responseCode == Activity.RESULT_FIRST_USER) {
            playbackState.setRepeatCount(4);
        }
        if (responseCode == Activity.RESULT_OK || responseCode == Activity.RESULT_FIRST_USER) {
            // Position and duration are read as ints, defaulting to -1, and then widened to long.
            long position = intent.getIntExtra("position", -1);
            playbackState.setPosition(position);
            long duration = intent.getIntExtra("duration", -1);
            // Duration must be positive, which also avoids dividing by zero. Position 5700 with
            // duration 6000 gives 570000 / 6000 = 95 and marks the state completed, while 5600
            // gives 93 and does not. A completion already set from end_by is never cleared here.
            if (duration > 0){
                playbackState.setDuration(duration);
                // watched to at least 95% counts as completed
                if ((int)((position * 100f) / duration) >= 95){
                    playbackState.setCompleted(true);
                }
            }

            // The played URI is stored only when the result intent carries data.
            Uri data = intent.getData();
            if (data != null)
                playbackState.setUrl(data.toString());
        }

        return playbackState;
    }

    @Override
    public boolean isInstalled() {
        // Counts as installed if any one of the three packages is present.
        return isPackageInstalled("com.mxtech.videoplayer.ad")
                || isPackageInstalled("com.mxtech.videoplayer.pro")
                || isPackageInstalled("com.mxtech.videoplayer.beta");
    }

    @Override
    public boolean launchWithPackage(PlayerStreams streams, int position) {
        return playInMx(streams, position);
    }

    @Override
    public boolean supportsPlaylist() {
        return true;
    }

    @Override
    public boolean shouldAskResume() {
        return true;
    }

    @Override
    public String getPlayerName() {
        return "MX Player";
    }

    @Override
    public int getPlayerId() {
        return 222;
    }
}
