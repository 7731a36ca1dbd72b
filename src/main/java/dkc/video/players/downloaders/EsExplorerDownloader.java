/*
 * Sends a download to a file manager app's built-in browser downloader through an explicit intent.
 * The paid package is preferred when present. The whole URL is percent-encoded before it becomes
 * the intent data, and the MIME type is guessed from that encoded string. Destination and headers
 * are not used.
 */
package dkc.video.players.downloaders;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import dkc.video.players.PlayerUtils;

import java.net.URLEncoder;
import java.util.Map;

public class EsExplorerDownloader extends Downloader {

	public EsExplorerDownloader(Context context) {
		super(context);
	}

	@Override
	public boolean download(String url, String fileName) {
		return downloadWithOptions(url, fileName, null, null);
	}

	@Override
	public boolean downloadWithOptions(String url, String fileName, String destination, Map<String, String> headers) {
		try {
			String encoded = URLEncoder.encode(url, "utf-8");
			Intent intent = new Intent(Intent.ACTION_VIEW);

			// The same activity class is targeted in either package.
			if (isProInstalled()) {
				intent.setComponent(new ComponentName("com.estrongs.android.pop.pro",
						"com.estrongs.android.pop.app.BrowserDownloaderActivity"));
			} else {
				intent.setComponent(new ComponentName("com.estrongs.android.pop",
						"com.estrongs.android.pop.app.BrowserDownloaderActivity"));
			}
			intent.setDataAndType(Uri.parse(encoded), PlayerUtils.getMimeType(encoded));
			// A collected context gives false.
			if (contextRef.get() != null) {
				return PlayerUtils.startIntent(contextRef.get(), intent);
			}
		} catch (Exception ignored) {
		}
		return false;
	}

	@Override
	public boolean isAvailable() {
		// Either the free or the paid package counts as available.
		return isProInstalled() || PlayerUtils.isPackageInstalled("com.estrongs.android.pop", contextRef.get());
	}

	public boolean isProInstalled() {
		return PlayerUtils.isPackageInstalled("com.estrongs.android.pop.pro", contextRef.get());
	}

	@Override
	public String getDisplayName() {
		return "ES File Explorer";
	}
}
