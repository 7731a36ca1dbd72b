/*
 * Configures Glide for the whole app. It sets a disk cache in the app's internal cache directory,
 * sized from the storage that holds it, and defaults of ARGB_8888 decoding with the shared disk
 * cache strategy. URL image loads are served through an OkHttp client that skips cookies and adds
 * headers through a HeaderInterceptor built over the PosterManager instance.
 */
package com.minovex.fs.util;

import android.content.Context;
import android.os.Build;
import android.os.StatFs;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

import app.video.network.SafeHttpClient;
import app.video.network.BaseApiClient;
import dkc.video.hdbox.glide.HeaderInterceptor;

import java.io.File;
import java.io.InputStream;

@GlideModule
public class HDVBGlideModule extends AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        long diskCacheSize = getDiskCacheSize(context);
        builder.setDiskCache(new com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory(context, "glImagesCache", diskCacheSize));

        builder.setDefaultRequestOptions(new RequestOptions()
                        .diskCacheStrategy(ImageOptions.defaultStrategy())
                        .format(DecodeFormat.PREFER_ARGB_8888)
        );
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        super.registerComponents(context, glide, registry);

        BaseApiClient b = new SafeHttpClient();
        b.setSkipCookies(true);
        b.addInterceptor(new HeaderInterceptor(PosterManager.Companion.getInstance(context)));
        // replace makes every GlideUrl-to-InputStream load use this OkHttp client instead of
        // Glide's default network loader.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(b.buildClient()));
    }

    private static long getDiskCacheSize(Context context) {

        // Both start at 5 MiB. If StatFs rejects the path, diskCacheSize stays 5 MiB.
        long diskCacheSize = 1024 * 1024 * 5;
        int diskCacheSizePage = 1024 * 1024 * 5;

        File cacheDir = new File(context.getCacheDir(), "glImagesCache");
        try {
            // StatFs throws IllegalArgumentException for a path it cannot stat, for example a
            // cache folder not created yet, and the catch keeps the default.
            StatFs stat = new StatFs(cacheDir.getAbsolutePath());
            // The budget is one fiftieth of the volume's total size (block count times block
            // size), using the long getters from API 18 onwards. For example, an 8 GiB volume
            // gives 171,798,691 bytes.
            diskCacheSize = ((long) (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ? stat.getBlockCount() : stat.getBlockCountLong()))
                    * ((long) (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ? stat.getBlockSize() : stat.getBlockSizeLong())) / 50;
        } catch (IllegalArgumentException ignored) {
        }
        // The result is clamped to 5–150 MiB: the 8 GiB example drops to 157,286,400 bytes, while
        // a 100 MiB result stays unchanged.
        return Math.max(Math.min(diskCacheSize, 1024 * 1024 * 150), diskCacheSizePage);
    }
}
