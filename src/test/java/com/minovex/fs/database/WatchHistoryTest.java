package com.minovex.fs.database;

import android.app.Application;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import com.minovex.fs.AppReset;
import com.minovex.fs.data.providers.VideoItemsProvider;
import com.minovex.fs.util.PlaybackTracker;

import dkc.video.services.entities.Episode;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.Video;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Watch history in fs.db: what playback writes, what the provider lists, what delete removes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WatchHistoryTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The helper is a process-wide singleton; each test starts on its own fresh fs.db.
        AppReset.freshDb();
        Robolectric.setupContentProvider(VideoItemsProvider.class, "dkc.video.beta_vbox.VideoItemsProvider");
    }

    static Film film(String name, String url) {
        Film f = new Film();
        f.setId(url);
        f.setName(name);
        f.setYear("2010");
        f.setPoster("http://127.0.0.1/" + name + ".jpg");
        f.setUrl(url);
        f.setSourceId(6);
        return f;
    }

    private Cursor history() {
        return app.getContentResolver().query(VideoItemsProvider.HISTORY_URI, null, null, null, null);
    }

    @Test
    public void watchedFilmIsListedInHistoryAndDeleted() {
        Film film = film("Inception", "http://127.0.0.1/films/1-inception.html");
        Video video = new Video();
        video.setId("File1.MP4");
        video.setSourceId(6);
        new PlaybackTracker(app).markSeen(video, film, true);

        Cursor c = history();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Inception", DbHelper.cursorToFilm(c).getName());
        int id = c.getInt(c.getColumnIndex("_id"));
        c.close();

        WatchHistoryDb db = new WatchHistoryDb(app);
        assertTrue(db.getWatchDateForSource("file1.mp4", 6) > 0);
        assertTrue(db.getWatchedFiles(6, film).containsKey("file1.mp4"));
        assertEquals(6, db.getHistoryItem(film).getSource());

        db.deleteHistory(id);
        c = history();
        assertEquals(0, c.getCount());
        c.close();
        assertNull(db.getHistoryItem(film));
        assertNull(new FilmRepository(app).getFilmById(id));
    }

    @Test
    public void episodeMarksAreKeptPerSeason() {
        Film show = film("Lost", "http://127.0.0.1/series/2-lost.html");
        WatchHistoryDb db = new WatchHistoryDb(app);
        assertTrue(db.getWatchedEpisodes(1, show).isEmpty());
        db.updateEpisodeWatch(show, 1, 3, true);
        db.updateEpisodeWatch(show, 1, 4, true);
        db.updateEpisodeWatch(show, 2, 1, true);
        db.updateEpisodeWatch(show, 1, 3, false);
        assertEquals(Arrays.asList(4), db.getWatchedEpisodes(1, show));
        assertTrue(db.hasEpisodes(2, show));
        db.clearEpisodes(show, 2);
        assertFalse(db.hasEpisodes(2, show));
    }

    @Test
    public void episodeSeenThroughTrackerIsUnmarkedAgain() {
        Film show = film("Lost", "http://127.0.0.1/series/2-lost.html");
        Episode ep = new Episode();
        ep.setId("s1e2");
        ep.setSeason(1);
        ep.setEpisode(2);
        ep.setTranslationId("T1");
        PlaybackTracker tracker = new PlaybackTracker(app);
        tracker.markSeen(ep, show, true);
        WatchHistoryDb db = new WatchHistoryDb(app);
        assertEquals(Arrays.asList(2), db.getWatchedEpisodes(1, show));
        assertTrue(db.getLastWatchDate("t1") > 0);
        tracker.markUnseen(ep, show, true);
        assertTrue(db.getWatchedEpisodes(1, show).isEmpty());
        assertEquals(0, db.getLastWatchDate("t1"));
    }

    @Test
    public void positionIsKeptOncePerFile() {
        Film film = film("Up", "http://127.0.0.1/films/3-up.html");
        WatchHistoryDb db = new WatchHistoryDb(app);
        assertEquals(-1, db.getPosition(film, "a.mp4"));
        db.savePosition(film, "A.mp4", 100);
        db.savePosition(film, "a.mp4", 200);
        assertEquals(200, db.getPosition(film, "A.MP4"));
        db.clearAll();
        assertEquals(-1, db.getPosition(film, "a.mp4"));
    }
}
