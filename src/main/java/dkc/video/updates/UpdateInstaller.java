package dkc.video.updates;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

/**
 * Downloads the update package with the system download manager; its notification opens the
 * package installer when the download is done.
 */
public class UpdateInstaller {

    public static long install(Context context, String url, String title) {
        if (context == null || TextUtils.isEmpty(url)) return -1;
        try {
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            if (dm == null) return -1;
            Uri uri = Uri.parse(url);
            String fileName = uri.getLastPathSegment();
            DownloadManager.Request request = new DownloadManager.Request(uri)
                    .setTitle(TextUtils.isEmpty(title) ? fileName : title)
                    .setMimeType("application/vnd.android.package-archive")
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            if (!TextUtils.isEmpty(fileName))
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            return dm.enqueue(request);
        } catch (Exception e) {
            timber.log.Timber.e(e);
            return -1;
        }
    }
}
