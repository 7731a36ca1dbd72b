/*
 * Sends a single media URL, or a playlist, to one external downloader package. download and
 * downloadWithOptions both route to launchPlayer, passing the title as both file name and title.
 * The destination argument is ignored. sendPlaylist delegates to GenericVideoPlayer's playlist
 * support instead of building its own intent.
 */
package dkc.video.players.downloaders;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import dkc.video.players.PlayerUtils;
import dkc.video.players.util.HeaderUtils;
import dkc.video.players.entities.File;
import dkc.video.players.external.GenericVideoPlayer;

import java.util.ArrayList;
import java.util.Map;

public class M3u8Loader extends Downloader {
    public M3u8Loader(Context context){
        super(context);
    }

    @Override
    public boolean download(String url, String title) {
        return launchPlayer(url, title, title, null, null, null);
    }

    @Override
    public boolean downloadWithOptions(String url, String title, String destination, Map<String, String> headers) {
        return launchPlayer(url, title, title, null, null, headers);
    }

    @Override
    public boolean isAvailable() {
        return PlayerUtils.isPackageInstalled("ru.yourok.m3u8loader", contextRef.get());
    }

    @Override
    public boolean isVersionSupported(Context context) {
        // Same answer as isAvailable; the context argument is not used.
        if (!isAvailable()) return false;
        return true;
    }

    /**
     * When both title and description are present the title extra is "title. description", so "Ep
     * 1" and "HD" give "Ep 1. HD". A description without a title is dropped. Only the first
     * subtitle entry is sent, and headers are added only when the map is non-empty. Any exception
     * or a cleared context returns false.
     */
    public boolean launchPlayer(String url, String fileName, String title, String description, String[] subs, Map<String, String> headers){
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            if (!TextUtils.isEmpty(title)) {
                if (!TextUtils.isEmpty(description)) {
                    intent.putExtra("title", title + ". " + description);
                } else {
                    intent.putExtra("title", title);
                }
            }
            if (!TextUtils.isEmpty(fileName)) {
                intent.putExtra("fileName", fileName);
            }
            if (subs != null && subs.length > 0) {
                intent.putExtra("subs", subs[0]);
            }
            intent.setPackage("ru.yourok.m3u8loader");

            intent.setDataAndType(Uri.parse(url), PlayerUtils.getMimeType(url));

            if (headers != null && headers.size() > 0) {
                HeaderUtils.addHeaders(intent, headers);
            }

            if (contextRef.get() != null) {
                return PlayerUtils.startIntent(contextRef.get(), intent);
            }
        } catch (Exception ignored) {}
        return false;
    }

    public boolean sendPlaylist(ArrayList<File> files){
        // The player is built without a chooser and sends the files to the same package with the
        // fixed id 446. Its playPlaylist result is returned unchanged.
        GenericVideoPlayer player = new GenericVideoPlayer(contextRef.get(), false);
        return player.playPlaylist(files, "ru.yourok.m3u8loader", 446, null);
    }

    @Override
    public String getDisplayName() {
        return "M3U8 Loader";
    }
}
