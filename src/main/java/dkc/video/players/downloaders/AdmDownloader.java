/*
 * Reuses the DvGetDownloader flow for another download app, changing only the free and paid
 * package names, the display name and the legacy version threshold. Because getActivePackage calls
 * the overridden names, every intent and version check goes to that app.
 */
package dkc.video.players.downloaders;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import dkc.video.players.PlayerUtils;

public class AdmDownloader extends DvGetDownloader {
	public AdmDownloader(Context context) {
		super(context);
	}

	@Override
	public boolean isLegacyVersionSupported(Context context) {
		// The paid package is checked first, through getActivePackage.
		if (!isAvailable()) return false;
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(getActivePackage(), 0);
			// Versions from 36600 up take the action-list path in downloadWithOptions.
			return pInfo.versionCode >= 36600;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return false;
	}

	public void openLink(String link) {
		// This is a plain VIEW intent through openUrl, so an empty link does nothing.
		PlayerUtils.openUrl(contextRef.get(), link);
	}

	@Override
	public String getDisplayName() {
		return "Advanced Download Manager";
	}

	@Override
	protected String getPackageName() {
		return "com.dv.adm"; /* PACKAGE NAMES */
	}

	@Override
	protected String getProPackageName() {
		return "com.dv.adm.pay"; /* PACKAGE NAMES */
	}
}
