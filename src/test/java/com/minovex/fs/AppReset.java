package com.minovex.fs;

import java.lang.reflect.Field;

import com.minovex.fs.database.DbHelper;

import lingver.Lingver;

/**
 * Robolectric creates FSApp anew for every test in one JVM, but Lingver keeps its instance in a
 * static field and refuses a second init, and DbHelper keeps the database of the first test:
 * tests that run FSApp call reset() after each test.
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
    }
}
