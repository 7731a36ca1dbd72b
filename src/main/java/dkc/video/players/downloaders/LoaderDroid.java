/*
 * Queues downloads in an external download manager through its add-loading action, either by
 * starting an activity or, when a destination is given, by sending a broadcast.
 * downloadWithOptions derives the delivery flag from the destination and passes everything to
 * enqueueDownload. enqueueDownload builds the intent and creates the target directory if it does
 * not exist.
 */
package dkc.video.players.downloaders;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import dkc.video.players.PlayerUtils;

import java.io.File;
import java.util.Map;

public class LoaderDroid extends Downloader {

    public LoaderDroid(Context context){
        super(context);
    }

    @Override
    public boolean download(String url, String title) {
        return downloadWithOptions(url, title, null, null);
    }

    /**
     * A non-empty destination is used as the target directory. It also sets isUriIncorrect, which
     * switches delivery to a Wi-Fi-only broadcast.
     */
    @Override
    public boolean downloadWithOptions(String url, String title, String destination, Map<String, String> headers) {
        boolean isUriIncorrect = !TextUtils.isEmpty(destination);

        return enqueueDownload(url, title, destination, null, headers, isUriIncorrect);
    }

    @Override
    public boolean isAvailable() {
        return PlayerUtils.isPackageInstalled("org.zloy.android.downloader", contextRef.get());
    }

    /**
     * Name and referer are added only when longer than three characters. A given directory takes
     * precedence. use_default_directory is set only when no directory is given but the flag is
     * true, which can happen only through direct calls, because downloadWithOptions sets the flag
     * exactly when the destination is non-empty.
     */
    public boolean enqueueDownload(String url, String name, String directory, String referer,
                                   Map<String, String> headers, boolean isUriIncorrect) {
        try {
            Intent intent = new Intent("org.zloy.android.downloader.action.ADD_LOADING");
            intent.setData(Uri.parse(url));
            if (name != null && name.length() > 3)
                intent.putExtra("name", name);
            if (referer != null && referer.length() > 3)
                intent.putExtra("referer", referer);

            if (!TextUtils.isEmpty(directory)) {
                File f = new File(directory);
                // The result of mkdirs is ignored, so a directory that could not be created is
                // still passed on in the extra.
                if (!f.exists())
                    f.mkdirs();
                intent.putExtra("directory", directory);
            } else if (isUriIncorrect) {
                intent.putExtra("use_default_directory", true);
            }
            if (contextRef.get() != null) {
                // The flag decides delivery: a broadcast with a Wi-Fi-only connection extra, or
                // otherwise an activity start. A cleared context or any exception returns false.
                if (isUriIncorrect) {
                    intent.putExtra("allowed_connection", "WIFI_ONLY");
                    return PlayerUtils.sendIntentBroadcast(contextRef.get(), intent);
                } else {
                    return PlayerUtils.startIntent(contextRef.get(), intent);
                }
            }
        } catch (Exception ignored) {}
        return false;
    }

    @Override
    public String getDisplayName() {
        return "Loader Droid";
    }
}
