/*
 * Static helpers for media handling. They guess a MIME type from a URL's ending, take a file name
 * from a URL and choose a cache directory. They also check whether a package is installed and
 * start intents, returning false instead of throwing. The downloaders use them to build and launch
 * their intents.
 */
package dkc.video.players;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import dkc.video.players.external.ExternalPlayer;

import java.io.File;

public class PlayerUtils {

	/**
	 * The order of the lists matters: getMimeType checks video, then audio, then image, and then
	 * the playlist suffix.
	 */
	final static public String[] VIDEO_EXTENSIONS = new String[] {
			"mp4", "avi", "mkv", "mpg", "mpeg", "mov", "flv", "3gp",
			"f4v", "mts", "ts", "divx", "vob", "wmv", "webm", "xvid"
	};
	final static public String[] AUDIO_EXTENSIONS = new String[] {
			"mp3", "wav", "ogg", "wma"
	};
	final static public String[] IMAGE_EXTENSIONS = new String[] {
			"gif", "jpg", "jpeg", "png", "bmp"
	};

	public static String getAppName(Context context) {
		return context.getString(context.getApplicationInfo().labelRes);
	}

	public static File getDownloadDir(Context context, String subdir) {
		File dir = null;
		// External storage is used on API 19 and up, or earlier only with write permission.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT || hasStoragePermission(context))) {
			dir = new File(context.getExternalCacheDir(), subdir);
		}

		// If the external subdirectory cannot be made, the internal cache dir is returned, so the
		// result is not null when getCacheDir gives a directory.
		if (dir == null || (!dir.exists() && !dir.mkdirs())) {
			dir = context.getCacheDir();
		}

		return dir;
	}

	public static String getMimeType(String url) {
		String mim = "*/*";
		if (url != null && url.length() > 3) {
			for (String ext : VIDEO_EXTENSIONS) {
				if (url.trim().toLowerCase().endsWith(ext)) {
					// Video types are resolved by ExternalPlayer, which is given the untrimmed
					// URL.
					return ExternalPlayer.getMimeType(url);
				}
			}
			for (String ext : AUDIO_EXTENSIONS) {
				if (url.trim().toLowerCase().endsWith(ext)) {
					return "audio/*";
				}
			}
			for (String ext : IMAGE_EXTENSIONS) {
				if (url.trim().toLowerCase().endsWith(ext)) {
					return "image/*";
				}
			}
			if (url.trim().toLowerCase().endsWith("m3u")) {
				return "audio/x-mpegurl";
			}
		}

		return mim;
	}

	public static String getFileName(String url) {
		String name = "";
		if (url != null) {
			int ix = url.indexOf('?');
			if (ix > 0) url = url.substring(0, ix);
			ix = url.indexOf('#');
			if (ix > 0) url = url.substring(0, ix);
			ix = url.lastIndexOf('/');
			if (ix >= 0) {
				ix++;
				// A URL ending in '/' yields "".
				if (ix < url.length()) name = url.substring(ix);
			} else name = url;
		}
		return name;
	}

	private static boolean hasStoragePermission(Context context) {
		return context.checkCallingOrSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean isPackageInstalled(String pack, Context context) {
		if (context != null) {
			try {
				// A NameNotFoundException means the package is absent, and a null context also
				// gives false.
				context.getPackageManager().getApplicationInfo(pack, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return false;
	}

	public static boolean openUrl(Context context, String url) {
		if (TextUtils.isEmpty(url)) return false;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		return startIntent(context, intent);
	}

	public static boolean sendIntentBroadcast(Context context, Intent intent) {
		try {
			// Contexts other than an Activity get FLAG_ACTIVITY_NEW_TASK.
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.sendBroadcast(intent);
			return true;
		} catch (Exception ignored) {}
		return false;
	}

	public static boolean startIntent(Context context, Intent intent) {
		try {
			// With no matching activity it returns false without starting anything. Any exception,
			// such as a null context, also ends in false.
			if (intent.resolveActivity(context.getPackageManager()) != null) {
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
				return true;
			}
		} catch (Exception ignored) {}
		return false;
	}

	public static boolean startIntentForResult(Activity activity, Intent intent, int requestCode) {
		try {
			// Only the resolve check and startActivityForResult are guarded, and the result
			// returns to the activity under requestCode.
			if (intent.resolveActivity(activity.getPackageManager()) != null) {
				activity.startActivityForResult(intent, requestCode);
				return true;
			}
		} catch (Exception ignored) {}
		return false;
	}

}
