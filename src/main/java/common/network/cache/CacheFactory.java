package common.network.cache;

import android.content.Context;

import java.io.File;

import okhttp3.Cache;

/**
 * A 50 MiB HTTP disk cache in its own folder of the app cache directory.
 */
public class CacheFactory {
    public static Cache create(Context context) {
        return new Cache(new File(context.getCacheDir(), "http"), 52428800L);
    }
}
