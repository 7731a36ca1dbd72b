package com.minovex.fs.database;

import android.app.Application;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import dkc.video.hdbox.data.local.AppInfoDatabase;
import dkc.video.services.entities.Film;

import io.reactivex.schedulers.Schedulers;

import com.minovex.fs.AppReset;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Cross-service ids of a film: stored in fs.db so a link from another service (a TheTVDB or
 * Kinopoisk id) finds the film here, and queued for the refs database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FilmRefStoreTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppReset.freshDb();
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    }

    private int queued() {
        return AppInfoDatabase.getInstance(app).ixlaVexDao().getAll().subscribeOn(Schedulers.io()).blockingGet().size();
    }

    private int scheduled() throws Exception {
        return WorkManager.getInstance(app).getWorkInfosForUniqueWork("StoreRefsWorker").get().size();
    }

    @Test
    public void idsFromOtherServicesFindTheFilm() throws Exception {
        Film film = WatchHistoryTest.film("Lost", "http://127.0.0.1/series/2-lost.html");
        FilmRefStore refs = new FilmRefStore(app);
        refs.setTvdbId(film, "73739");
        refs.setKpId(film, "4291");

        assertEquals("Lost", refs.findByTvdbId("73739").getName());
        assertEquals("Lost", refs.findByKpId("4291").getName());
        assertEquals("73739", refs.getTvdbId(film));
        assertNull(refs.findByTvdbId("1"));
        assertNull(refs.findByKpId("0"));

        // The refs wait in refdumps for StoreRefsWorker, which is scheduled a few minutes later.
        for (int i = 0; i < 200 && scheduled() == 0; i++) Thread.sleep(25);
        assertEquals(1, scheduled());
        assertTrue(queued() > 0);
    }
}
