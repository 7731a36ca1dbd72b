package com.minovex.fs;

import com.bumptech.glide.Glide;
import com.minovex.fs.database.DbHelper;

import app.video.network.BaseApiClient;
import dkc.video.hdbox.data.local.AppInfoDatabase;

import lingver.Lingver;

import org.robolectric.util.ReflectionHelpers;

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
        ReflectionHelpers.setStaticField(Lingver.class, "instance", null);
        ReflectionHelpers.setStaticField(DbHelper.class, "instance", null);
        dropHttpCache();
        Glide.tearDown();
    }

    /** The HTTP cache is kept in a static field with the cache folder of the test that made it. */
    public static void dropHttpCache() throws Exception {
        ReflectionHelpers.setStaticField(BaseApiClient.class, "httpCache", null);
    }

    /** Each test starts with a fresh database: the process-wide helper is closed and dropped. */
    public static void freshDb() {
        DbHelper old = ReflectionHelpers.getStaticField(DbHelper.class, "instance");
        if (old != null) old.close();
        ReflectionHelpers.setStaticField(DbHelper.class, "instance", null);
    }

    /** The history database is a process-wide instance as well. */
    public static void freshHistory() {
        AppInfoDatabase old = ReflectionHelpers.getStaticField(AppInfoDatabase.class, "instance");
        if (old != null) old.close();
        ReflectionHelpers.setStaticField(AppInfoDatabase.class, "instance", null);
    }
}
