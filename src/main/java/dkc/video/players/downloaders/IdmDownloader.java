/*
 * Hands a URL to an external download manager by building an explicit ACTION_VIEW intent aimed at
 * a fixed activity class inside whichever of three known packages is installed.
 * findDownloaderPackage picks the package, buildIntent fills in the data URI, MIME type, file name
 * and request headers, and downloadWithOptions or playPlaylist start the intent through the
 * context reference held by Downloader. isAvailable reuses the same package lookup, and
 * isDownloaderCompatible adds a minimum version code check.
 */
package dkc.video.players.downloaders;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import dkc.video.players.PlayerUtils;
import dkc.video.players.util.HeaderUtils;

import java.util.Map;

public class IdmDownloader extends Downloader {
    public IdmDownloader(Context context){
        super(context);
    }

    /**
     * Copies the headers onto the intent, then mirrors cookie, referer and user agent into
     * dedicated extras. The checks run in order, so when both spellings are present the second one
     * wins: "Cookie" overwrites "cookie", "referer" overwrites "Referer" and "UserAgent"
     * overwrites "useragent". A null map adds nothing.
     */
    private void putRequestExtras(Intent intent, Map<String, String> headers) {
        if (headers != null) {
            HeaderUtils.addHeaders(intent, headers);
            if (headers.containsKey("cookie"))
                intent.putExtra("extra_cookies", headers.get("cookie"));

            if (headers.containsKey("Cookie"))
                intent.putExtra("extra_cookies", headers.get("Cookie"));

            if (headers.containsKey("Referer"))
                intent.putExtra("extra_referer", headers.get("Referer"));

            if (headers.containsKey("referer"))
                intent.putExtra("extra_referer", headers.get("referer"));

            if (headers.containsKey("useragent"))
                intent.putExtra("extra_useragent", headers.get("useragent"));

            if (headers.containsKey("UserAgent"))
                intent.putExtra("extra_useragent", headers.get("UserAgent"));
        }
    }

    private Intent buildIntent(String url, String name, Map<String, String> headers) {
        // Names of three characters or fewer, such as "abc", count as missing and are replaced by
        // a name taken from the URL. The file name extra is skipped only if that name is also
        // empty.
        if (name == null || name.length() <= 3)
            name = PlayerUtils.getFileName(url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The package comes from findDownloaderPackage. The callers' catch blocks turn any failure
        // while building the intent here into a false result.
        intent.setComponent(new ComponentName(findDownloaderPackage(contextRef.get()), "idm.internet.download.manager.Downloader"));
        intent.setDataAndType(Uri.parse(url), PlayerUtils.getMimeType(url));
        if (!TextUtils.isEmpty(name)) {
            intent.putExtra("extra_filename", name);
        }
        putRequestExtras(intent, headers);
        return intent;
    }

    /**
     * Checks the three known packages in a fixed priority order and returns the first one that is
     * installed, or null when none is.
     */
    private static String findDownloaderPackage(Context context) {
        if (PlayerUtils.isPackageInstalled("idm.internet.download.manager.plus", context))
            return "idm.internet.download.manager.plus";
        if (PlayerUtils.isPackageInstalled("idm.internet.download.manager", context))
            return "idm.internet.download.manager";
        if (PlayerUtils.isPackageInstalled("idm.internet.download.manager.adm.lite", context))
            return "idm.internet.download.manager.adm.lite";
        return null;
    }

    /**
     * Static, so it can be called without an instance. It returns true only when a package is
     * found and its version code is at least 157. A package that disappears between the lookup and
     * getPackageInfo yields false through the NameNotFoundException branch.
     */
    public static boolean isDownloaderCompatible(Context context) {
        String pkg = findDownloaderPackage(context);

        if (pkg != null && !TextUtils.isEmpty(pkg)) {
            try {
                PackageManager manager = context.getPackageManager();
                PackageInfo info = manager.getPackageInfo(pkg, 0);
                return info.versionCode >= 157;
            } catch (PackageManager.NameNotFoundException ex) {
                return false;
            }
        }

        return false;
    }

    @Override
    public boolean download(String url, String title) {
        return downloadWithOptions(url, title, null, null);
    }

    /**
     * Отправляет ссылку на скачивание в идм
     *
     * @return true - если успешно
     */
    @Override
    public boolean downloadWithOptions(String url, String title, String destination, Map<String, String> headers) {
        // A failure while building or starting the intent, or a cleared context, yields false
        // instead of an exception.
        try {
            Intent intent = buildIntent(url, title, headers);
            if (contextRef.get() != null) {
                return PlayerUtils.startIntent(contextRef.get(), intent);
            }
        } catch (Exception ignored) {}

        return false;
    }

    @Override
    public boolean isAvailable() {
        return !TextUtils.isEmpty(findDownloaderPackage(contextRef.get()));
    }

    @Override
    public boolean isVersionSupported(Context context) {
        // The passed context is ignored, and only installation is checked here. The version code
        // check lives in isDownloaderCompatible.
        if (!isAvailable()) return false;
        return true;
    }

    public boolean playPlaylist(String[] urls, String[] names, Map<String, String> headers) {
        // Both arrays must hold at least one element, but their lengths are not compared. The
        // first URL and first name become the intent's data and file name, and the full arrays go
        // into the list extras.
        if (urls == null || urls.length == 0 || names == null || names.length == 0)
            return false;

        try {
            Intent intent = buildIntent(urls[0], names[0], headers);

            intent.putExtra("video_list", urls);
            intent.putExtra("video_list.filename", names);

            if (contextRef.get() != null) {
                return PlayerUtils.startIntent(contextRef.get(), intent);
            }
        } catch (Exception ignored) {}

        return false;
    }

    @Override
    public String getDisplayName() {
        return "1DM";
    }
}
