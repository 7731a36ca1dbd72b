/*
 * Base for the download back ends and factory for them. An int id picks a subclass in create, and
 * the user's choice is stored in AppConfig as a string under "default_downloader". Subclasses hold
 * the Context only weakly and must check contextRef.get() for null. An optional destination folder
 * set here is read by subclasses that use it.
 */
package dkc.video.players.downloaders;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.peldavel.conf.AppConfig;

import dkc.video.players.PlayerUtils;
import dkc.video.players.R;

import java.lang.ref.WeakReference;
import java.util.Map;

public abstract class Downloader {

	/**
	 * Null until setDestination is called, and DownloadManagerDownloader then falls back to its
	 * default folder.
	 */
	private String destination = null;
	protected final WeakReference<Context> contextRef;

	public Downloader(Context context) {
		this.contextRef = new WeakReference<>(context);
	}

	public static boolean openWithChooser(Context context, String url) {
		try {
			Intent i = new Intent();
			i.setAction(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.parse(url), PlayerUtils.getMimeType(url));
			// The chooser lets the user pick any app that handles the URL's guessed MIME type, and
			// any failure gives false.
			return PlayerUtils.startIntent(context, Intent.createChooser(i, context.getResources().getText(R.string.download_with)));
		} catch (Exception ignored) {
		}
		return false;
	}

	// Downloader ids; 441 is the system download manager
	public static int[] getSupportedIds() {
		// Each id here has a case in create.
		return new int[]{121, 331, 332, 451, 221, 441};
	}

	public static int getDefaultDownloaderId(Context context) {
		String id = AppConfig.getString(context, "default_downloader", "-1");
		// With no stored choice it falls back to 441. A stored value that is not a number makes
		// parseInt throw.
		if (id.equals("-1")) return 441;
		return Integer.parseInt(id);
	}

	public static Downloader create(int downloaderId, Context context) {
		switch (downloaderId) {
			case 221:
				return new EsExplorerDownloader(context);
			case 121:
				return new LoaderDroid(context);
			case 331:
				return new DvGetDownloader(context);
			case 441:
				return new DownloadManagerDownloader(context);
			case 451:
				return new IdmDownloader(context);
			case 332:
				return new AdmDownloader(context);
		}
		// Unknown ids give null, so callers must check the result.
		return null;
	}

	public abstract boolean download(String url, String fileName);

	public abstract boolean downloadWithOptions(String url, String fileName, String destination, Map<String, String> headers);

	public abstract boolean isAvailable();

	public abstract String getDisplayName();

	public boolean isVersionSupported(Context context) {
		// The base class reports no support, and DvGetDownloader overrides this.
		return false;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public static void setDefaultDownloader(Context context, int id) {
		AppConfig.putString(context, "default_downloader", Integer.toString(id));
	}

	public static boolean isCustomDownloader(int id) {
		// For example, -1 and 441 give false, and 121 gives true.
		return id > 0 && id != 441;
	}
}
