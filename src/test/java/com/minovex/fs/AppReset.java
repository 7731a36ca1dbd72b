package com.minovex.fs;

import java.lang.reflect.Field;

import com.bumptech.glide.Glide;
import com.minovex.fs.database.DbHelper;

import app.video.network.BaseApiClient;

import lingver.Lingver;

/**
 * Robolectric creates FSApp anew for every test in one JVM, but Lingver keeps its instance in a
 * static field and refuses a second init, DbHelper keeps the database of the first test and
 * BaseApiClient the HTTP cache in that test's (later deleted) cache folder, Glide the first test's
 * context: tests that run FSApp call reset() after each test.
 */
public final class AppReset {
    private AppReset() {
    }

    public static void reset() throws Exception {
        Field instance = Lingver.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field db = DbHelper.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
        dropHttpCache();
        Glide.tearDown();
    }

    /** The HTTP cache is kept in a static field with the cache folder of the test that made it. */
    public static void dropHttpCache() throws Exception {
        Field cache = BaseApiClient.class.getDeclaredField("httpCache");
        cache.setAccessible(true);
        cache.set(null, null);
    }
}
