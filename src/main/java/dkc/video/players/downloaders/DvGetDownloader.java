/*
 * Sends downloads to an external download app by explicit intent to its ".AEditor" activity. The
 * paid package is preferred when it is installed. Installed versions from 36703 up, given a
 * destination and a file name, get the action-list intent. All other cases get the editor intent
 * with the link, name and headers. Subclasses reuse the whole flow by overriding the package names
 * and version checks.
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

import java.io.File;
import java.util.Map;

public class DvGetDownloader extends Downloader {
	public DvGetDownloader(Context context) {
		super(context);
	}

	@Override
	public boolean download(String url, String fileName) {
		return downloadWithOptions(url, fileName, null, null);
	}

	@Override
	public boolean downloadWithOptions(String url, String fileName, String destination, Map<String, String> headers) {
		// All three conditions are needed for the action list. Otherwise the editor opens, and any
		// destination is dropped.
		if (this.isLegacyVersionSupported(contextRef.get())
				&& !TextUtils.isEmpty(destination)
				&& fileName != null && fileName.length() > 3) {
			return openActionList(String.format("%s<info>%s<line>", url, fileName), destination, headers);
		} else {
			return openInEditor(url, fileName, headers);
		}
	}

	@Override
	public boolean isAvailable() {
		// Either package counts as available.
		return isProInstalled() || PlayerUtils.isPackageInstalled(getPackageName(), contextRef.get());
	}

	@Override
	public boolean isVersionSupported(Context context) {
		if (!isAvailable()) return false;
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(getActivePackage(), 0);
			// A version from 110005 up counts as supported, and a missing package gives false.
			return pInfo.versionCode >= 110005;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return false;
	}

	public boolean openInEditor(String link, String fileName, Map<String, String> headers) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The target activity is the active package followed by ".AEditor", so a subclass's
			// package names change it.
			intent.setComponent(new ComponentName(getActivePackage(), getActivePackage() + ".AEditor"));
			intent.setAction(Intent.ACTION_VIEW);
			// Names of 3 characters or fewer are left out, so the target app picks its own.
			if (fileName != null && fileName.length() > 3) {
				intent.putExtra("com.android.extra.filename", fileName);
			}
			intent.putExtra(Intent.EXTRA_TEXT, link);

			intent.setDataAndType(Uri.parse(link), PlayerUtils.getMimeType(link));

			if (headers != null) {
				HeaderUtils.addHeaders(intent, headers);
			}

			// A collected context gives false without starting anything.
			if (contextRef.get() != null) {
				return PlayerUtils.startIntent(contextRef.get(), intent);
			}
		} catch (Exception ignored) {
		}
		return false;
	}

	public boolean openActionList(String link, String destination, Map<String, String> headers) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setComponent(new ComponentName(getActivePackage(), getActivePackage() + ".AEditor"));
			intent.setAction(Intent.ACTION_VIEW);
			if (!TextUtils.isEmpty(destination)) {
				File f = new File(destination);
				if (!f.exists()) {
					// The folder is created if missing, and the result of mkdirs is not checked.
					f.mkdirs();
				}
				intent.putExtra("com.dv.get.ACTION_LIST_PATH", destination);
			}
			// ACTION_LIST_OPEN is always sent as false.
			intent.putExtra("com.dv.get.ACTION_LIST_OPEN", false);

			if (link != null && link.length() > 3) {
				intent.putExtra("com.dv.get.ACTION_LIST_ADD", link);
			}

			if (headers != null) {
				HeaderUtils.addHeaders(intent, headers);
			}
			// A null context makes startIntent fail inside its own catch and return false.
			return PlayerUtils.startIntent(contextRef.get(), intent);
		} catch (Exception ignored) {
		}
		return false;
	}

	protected String getActivePackage() {
		// When both packages are installed, the paid one wins.
		return isProInstalled() ? getProPackageName() : getPackageName();
	}

	public boolean isProInstalled() {
		return PlayerUtils.isPackageInstalled(getProPackageName(), contextRef.get());
	}

	/**
	 * AdmDownloader overrides this with its own threshold.
	 */
	public boolean isLegacyVersionSupported(Context context) {
		if (!isAvailable()) return false;
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(getActivePackage(), 0);
			return pInfo.versionCode >= 36703;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return false;
	}

	@Override
	public String getDisplayName() {
		return "DVGet";
	}

	/**
	 * Subclasses override these two names to point the whole flow at another app.
	 */
	protected String getPackageName() {
		return "com.dv.get"; /* PACKAGE NAMES */
	}

	protected String getProPackageName() {
		return "com.dv.get.pro"; /* PACKAGE NAMES */
	}
}
