package com.minovex.fs.util;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Image loading defaults shared by the Glide setup.
 */
public class ImageOptions {

    public static DiskCacheStrategy defaultStrategy() {
        return DiskCacheStrategy.AUTOMATIC;
    }
}
