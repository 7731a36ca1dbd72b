package com.minovex.fs.tv.recommendations;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.minovex.fs.LocalOnlyNetwork;
import com.minovex.fs.AppReset;
import com.minovex.fs.ui.activities.BookmarksActivity;
import com.minovex.fs.ui.activities.FilmActivity;
import com.minovex.fs.ui.activities.HomeActivity;
import com.minovex.fs.ui.activities.SplashActivity;
import com.minovex.fs.util.DeepLinks;
import com.minovex.fs.util.DeviceUtils;
import com.minovex.fs.util.PlaybackTracker;
import com.peldavel.conf.AppConfig;

import dkc.video.services.entities.Film;
import dkc.video.services.entities.Video;
import dkc.video.services.hdrezka.HdrezkaApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home-screen channels on a leanback device: the channels are created with their program syncs,
 * a watch-history change syncs the history channel, and a channel's or program's link opens its
 * category or film here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TvChannelsTest {
    @Rule
    public final LocalOnlyNetwork network = new LocalOnlyNetwork();

    /** The system TV provider's tables, as the home screen keeps them (rows in memory). */
    public static class TvProvider extends ContentProvider {
        final Map<Long, ContentValues> channels = new LinkedHashMap<>();
        final Map<Long, ContentValues> programs = new LinkedHashMap<>();
        long nextId = 1;

        @Override
        public boolean onCreate() {
            return true;
        }

        private Map<Long, ContentValues> table(Uri uri) {
            return "channel".equals(uri.getPathSegments().get(0)) ? channels : programs;
        }

        private List<ContentValues> rows(Uri uri) {
            List<ContentValues> r = new ArrayList<>();
            List<String> seg = uri.getPathSegments();
            String channel = uri.getQueryParameter("channel");
            for (Map.Entry<Long, ContentValues> e : table(uri).entrySet()) {
                if (seg.size() > 1 && e.getKey() != Long.parseLong(seg.get(1))) continue;
                if (channel != null && !channel.equals(e.getValue().getAsString("channel_id"))) continue;
                r.add(e.getValue());
            }
            return r;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String[] cols = projection != null ? projection : new String[]{"_id", "internal_provider_id", "browsable", "intent_uri", "title"};
            MatrixCursor c = new MatrixCursor(cols);
            for (ContentValues v : rows(uri)) {
                Object[] row = new Object[cols.length];
                for (int i = 0; i < cols.length; i++) row[i] = v.get(cols[i]);
                c.addRow(row);
            }
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = nextId++;
            ContentValues v = new ContentValues(values);
            v.put("_id", id);
            table(uri).put(id, v);
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            List<ContentValues> rows = rows(uri);
            for (ContentValues v : rows) v.putAll(values);
            return rows.size();
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            List<ContentValues> rows = rows(uri);
            table(uri).values().removeAll(rows);
            return rows.size();
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    private Application app;
    private TvProvider tv;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature("android.software.leanback", true);
        ReflectionHelpers.setStaticField(DeviceUtils.class, "featureFlags", null);
        AppReset.freshDb();
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        tv = Robolectric.setupContentProvider(TvProvider.class, "android.media.tv");
    }

    @After
    public void tearDown() throws Exception {
        ReflectionHelpers.setStaticField(DeviceUtils.class, "featureFlags", null);
    }

    private void runUnique(String name) throws Exception {
        List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get();
        assertEquals(name, 1, infos.size());
        WorkManagerTestInitHelper.getTestDriver(app).setAllConstraintsMet(infos.get(0).getId());
    }

    private long channelId(String internalId) {
        for (ContentValues v : tv.channels.values())
            if (internalId.equals(v.getAsString("internal_provider_id"))) return v.getAsLong("_id");
        return -1;
    }

    private Intent openLink(Uri link) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_VIEW, link)).create().get();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void channelsAreCreatedOnceWithTheirProgramSyncs() throws Exception {
        new PlaybackTracker(app).markSeen(video(), film(), true);
        RecommendationSyncHelper.syncRecommendations(app);
        runUnique("SyncAllChannelsWorker");
        assertEquals(6, tv.channels.size());
        long history = channelId("HISTORY_CHANNEL_PROVIDER");
        // an empty channel gets its programs right away
        for (int i = 0; i < 200 && tv.programs.isEmpty(); i++) Thread.sleep(25);
        assertEquals(Long.toString(history), tv.programs.values().iterator().next().getAsString("channel_id"));
        assertEquals(DeepLinks.buildCategoryUri(9, 0).toString(), tv.channels.get(history).getAsString("app_link_intent_uri"));
        for (long id : tv.channels.keySet())
            assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("period_channel_sync_" + id).get().size());

        WorkManager.getInstance(app).pruneWork();
        RecommendationSyncHelper.syncRecommendations(app);
        runUnique("SyncAllChannelsWorker");
        assertEquals(6, tv.channels.size());
    }

    @Test
    public void historyChangeGivesItsChannelAProgramThatOpensTheFilm() throws Exception {
        RecommendationSyncHelper.syncRecommendations(app);
        runUnique("SyncAllChannelsWorker");
        long history = channelId("HISTORY_CHANNEL_PROVIDER");
        new PlaybackTracker(app).markSeen(video(), film(), true);
        runUnique("channel_sync_" + history);
        for (int i = 0; i < 200 && tv.programs.isEmpty(); i++) Thread.sleep(25);

        assertEquals(1, tv.programs.size());
        ContentValues program = tv.programs.values().iterator().next();
        assertEquals(Long.toString(history), program.getAsString("channel_id"));
        Intent started = openLink(Uri.parse(program.getAsString("intent_uri")));
        assertEquals(FilmActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(film().getUrl(), started.getStringExtra("itemUrl"));
        assertEquals("LSRC_HST", started.getStringExtra("intent_extra_data_key"));
    }

    /** Each HDrezka channel is filled from the site's list of its own name. */
    @Test
    public void rezkaChannelsGetTheirOwnLists() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String name = request.getPath().contains("filter=watching") ? "Watching" : "Newest";
                return new MockResponse().setBody("<div class=\"b-content__inline_items\"><div class=\"b-content__inline_item\" data-id=\"" + name.length()
                        + "\"><div class=\"b-content__inline_item-link\"><a href=\"/films/drama/" + name.length() + "-film.html\">" + name + "</a><div>2001, USA, Drama</div></div></div></div>");
            }
        });
        server.start();
        AppConfig.putString(app, "HDREZKA_WS", server.url("/").toString());
        HdrezkaApi.init(app);
        RecommendationSyncHelper.syncRecommendations(app);
        runUnique("SyncAllChannelsWorker");
        String newest = Long.toString(channelId("HDREZKA_NEWEST_CHANNEL_PROVIDER"));
        String watching = Long.toString(channelId("HDREZKA_NOW_WATCHING_CHANNEL_PROVIDER"));
        Map<String, String> titles = new LinkedHashMap<>();
        for (int i = 0; i < 200 && titles.size() < 2; i++) {
            Thread.sleep(25);
            try {
                for (ContentValues v : tv.programs.values()) titles.put(v.getAsString("channel_id"), v.getAsString("title"));
            } catch (java.util.ConcurrentModificationException stillSyncing) {
            }
            titles.keySet().retainAll(java.util.Arrays.asList(newest, watching));
        }
        server.shutdown();
        AppReset.dropHttpCache();
        assertEquals("Newest", titles.get(newest));
        assertEquals("Watching", titles.get(watching));
    }

    private static Video video() {
        Video video = new Video();
        video.setId("heat.mp4");
        return video;
    }

    private static Film film() {
        Film film = new Film();
        film.setId("1");
        film.setSourceId(6);
        film.setName("Heat");
        film.setYear("1995");
        film.setPoster("http://127.0.0.1/heat.jpg");
        film.setUrl("http://127.0.0.1/films/1-heat.html");
        return film;
    }

    @Test
    public void channelLinkOpensItsCategory() {
        Intent started = openLink(DeepLinks.buildCategoryUri(9, 0));
        assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(9, started.getIntExtra("category", -1));
        started = openLink(DeepLinks.buildCategoryUri(10, -1));
        assertEquals(BookmarksActivity.class.getName(), started.getComponent().getClassName());
    }
}
