package com.minovex.fs.database;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import com.minovex.fs.AppReset;
import com.minovex.fs.data.providers.VideoItemsProvider;
import com.minovex.fs.entities.DbFilm;
import com.peldavel.conf.AppConfig;

import app.favorites.FavoriteScheduler;

import dkc.video.services.entities.Film;
import dkc.video.services.filmix.FilmixFilm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Bookmarks: films put into a section (favorites, forlater, ...) and listed per category tab
 * through the provider, sorted by the user's choice, and deleted again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BookmarksTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppReset.freshDb();
        Robolectric.setupContentProvider(VideoItemsProvider.class, "dkc.video.beta_vbox.VideoItemsProvider");
    }

    private List<String> names(Uri uri) {
        List<String> r = new ArrayList<>();
        Cursor c = app.getContentResolver().query(uri, null, null, null, null);
        for (DbFilm f : DbHelper.cursorToFilmList(c)) r.add(f.getName());
        c.close();
        return r;
    }

    @Test
    public void bookmarkedFilmIsListedByTabAndDeleted() {
        Film film = WatchHistoryTest.film("Heat", "http://127.0.0.1/films/10-heat.html");
        assertTrue(FavoriteScheduler.scheduleFavorite(app, "favorites", film, true));
        FavoritesDao dao = new FavoritesDao(app);
        assertTrue(dao.getFavStatus(film).isInFavorites());

        Cursor tabs = app.getContentResolver().query(VideoItemsProvider.categoryUri("favorites"), null, null, null, null);
        assertEquals(1, tabs.getCount());
        tabs.moveToFirst();
        assertEquals("films", tabs.getString(0));
        assertEquals(1, tabs.getInt(1));
        tabs.close();
        assertEquals(Arrays.asList("Heat"), names(VideoItemsProvider.favoritesUri("favorites", "films")));
        assertEquals(Arrays.asList("Heat"), names(VideoItemsProvider.favoritesUri("favorites", "all")));
        assertTrue(names(VideoItemsProvider.favoritesUri("forlater", "all")).isEmpty());

        assertTrue(FavoriteScheduler.scheduleFavorite(app, "favorites", film, false));
        assertTrue(names(VideoItemsProvider.favoritesUri("favorites", "films")).isEmpty());
        assertFalse(dao.getFavStatus(film).isInFavorites());
    }

    @Test
    public void tabFollowsChosenSortOrder() {
        Film b = WatchHistoryTest.film("Brazil", "http://127.0.0.1/films/1-b.html");
        b.setYear("1985");
        Film a = WatchHistoryTest.film("Alien", "http://127.0.0.1/films/2-a.html");
        a.setYear("1979");
        Film c = WatchHistoryTest.film("Coco", "http://127.0.0.1/films/3-c.html");
        c.setYear("2017");
        FavoritesDao dao = new FavoritesDao(app);
        for (Film f : new Film[]{b, a, c}) dao.addFavorite(f, "forlater", "films");
        assertEquals(-1, dao.addFavorite(a, "forlater", "films"));
        Uri tab = VideoItemsProvider.favoritesUri("forlater", "films");

        AppConfig.putString(app, "fsfavs_sort_order", "1");
        assertEquals(Arrays.asList("Alien", "Brazil", "Coco"), names(tab));
        AppConfig.putString(app, "fsfavs_sort_order", "2");
        assertEquals(Arrays.asList("Coco", "Alien", "Brazil"), names(tab));
        AppConfig.putString(app, "fsfavs_sort_order", "3");
        assertEquals(Arrays.asList("Coco", "Brazil", "Alien"), names(tab));
    }

    @Test
    public void deletingBookmarkDropsOnlyThatUnusedFilm() {
        Film show = WatchHistoryTest.film("Lost", "http://127.0.0.1/series/2-lost.html");
        WatchHistoryDb history = new WatchHistoryDb(app);
        history.updateEpisodeWatch(show, 1, 1, true);
        Film film = WatchHistoryTest.film("Heat", "http://127.0.0.1/films/10-heat.html");
        FavoritesDao dao = new FavoritesDao(app);
        dao.addFavorite(film, "favorites", "films");
        FilmRepository repo = new FilmRepository(app);
        int filmId = repo.findId(film);

        dao.deleteFavoriteById(filmId, "favorites");
        assertNull(repo.getFilmById(filmId));
        assertEquals(Arrays.asList(1), history.getWatchedEpisodes(1, show));
    }

    @Test
    public void bookmarkRefreshesStoredFilm() {
        Film seen = WatchHistoryTest.film("Heat", "http://127.0.0.1/films/10-heat.html");
        new WatchHistoryDb(app).savePosition(seen, "a.mp4", 5);
        FilmixFilm fresh = new FilmixFilm();
        fresh.setId("10");
        fresh.setName("Heat");
        fresh.setYear("1995");
        fresh.setUrl(seen.getUrl());
        fresh.setPoster("http://127.0.0.1/new-poster.jpg");
        new FavoritesDao(app).addFavorite(fresh, "favorites", "films");
        DbFilm stored = new FilmRepository(app).getFilmByUrl(seen.getUrl());
        assertTrue(stored.getPoster(), stored.getPoster().contains("new-poster"));
    }
}
