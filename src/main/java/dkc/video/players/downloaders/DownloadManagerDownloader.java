/*
 * Downloads through the system DownloadManager. The file name, headers, MIME type and destination
 * folder are resolved first, then the request is queued. The queued id is stored in AppConfig, and
 * the system downloads screen may be opened.
 */
package dkc.video.players.downloaders;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.peldavel.conf.AppConfig;

import dkc.video.players.PlayerUtils;
import dkc.video.players.R;

import java.io.File;
import java.util.Map;

public class DownloadManagerDownloader extends Downloader {
	public DownloadManagerDownloader(Context context) {
		super(context);
	}

	@Override
	public boolean download(final String url, final String fileName) {
		return downloadWithOptions(url, fileName, null, null);
	}

	@Override
	public boolean downloadWithOptions(String link, String name, String path, Map<String, String> headers) {
		try {
			// Any exception while building or queueing becomes false.
			return enqueueRequest(link, name, path, headers, null, true);
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public String getDisplayName() {
		if (contextRef.get() != null) {
			return contextRef.get().getString(R.string.android_download_manager);
		}
		return "";
	}

	public boolean requestStoragePermission(Context context) {
		// Only API 23 and up need the runtime check, and earlier versions return true.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& androidx.core.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			if (context instanceof Activity) {
				// The request code 13887 comes back in the activity's permission callback. A
				// context that is not an Activity cannot ask.
				androidx.core.app.ActivityCompat.requestPermissions((Activity) context,
						new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
						13887);
			}
			// This still returns false when a request was launched; the caller has to retry after
			// the grant.
			return false;
		}

		return true;
	}

	public boolean enqueueRequest(String url, String fileName, String destination, Map<String, String> headers, String mimeType, boolean startDownload) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

		// Names of 3 characters or fewer are replaced by the URL's last path segment.
		if (fileName == null || fileName.length() <= 3) {
			fileName = PlayerUtils.getFileName(url);
		}
		// A URL ending in '/' gives an empty name, and it returns false before any folder is
		// touched.
		if (TextUtils.isEmpty(fileName)) return false;

		if (!TextUtils.isEmpty(mimeType)) {
			request.setMimeType(mimeType);
		}
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet())
				request.addRequestHeader(header.getKey(), header.getValue());
		}

		// Destination order: the argument, then setDestination's value, then Downloads/<app name>
		// in public storage.
		String dest = !TextUtils.isEmpty(destination) ? destination : this.getDestination();

		if (TextUtils.isEmpty(dest)) {
			File destDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			dest = new File(destDir, PlayerUtils.getAppName(contextRef.get())).getAbsolutePath();
		}

		File f = new File(dest);

		if (!f.exists()) {
			f.mkdirs();
		}

		Uri destinationUri = Uri.withAppendedPath(Uri.fromFile(f), fileName);
		request.setDestinationUri(destinationUri);
		request.allowScanningByMediaScanner();
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		Context context = contextRef.get();
		// When the context has been collected, nothing is queued and it returns false.
		if (context != null) {
			request.setTitle(fileName);
			long id = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
			// Only the latest id is kept under "app_download_id", so each download overwrites the
			// one before it.
			AppConfig.putLong(context, "app_download_id", id);
			if (startDownload) {
				Intent launchIntent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
				launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The result here is whether the downloads screen opened, though the download is
				// already queued.
				return PlayerUtils.startIntent(context, launchIntent);
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean isAvailable() {
		// The system service is treated as always present.
		return true;
	}
}
