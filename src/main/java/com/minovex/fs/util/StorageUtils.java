package com.minovex.fs.util;

import android.content.Context;

import java.io.File;

/**
 * Cache folders of the app: on external storage when the storage mode asks for it and it is
 * there, else in the internal cache.
 */
public class StorageUtils {

    public static File getCacheDir(Context context, String name) {
        File root = AppSettings.getStorageMode(context) >= 1 ? context.getExternalCacheDir() : null;
        if (root == null)
            root = context.getCacheDir();
        File dir = new File(root, name);
        if (!dir.exists())
            dir.mkdirs();
        return dir;
    }
}
