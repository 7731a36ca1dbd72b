package com.minovex.fs.util;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.provider.Browser;
import android.util.Pair;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.peldavel.conf.AppConfig;

import dkc.video.beta_vbox.R;
import dkc.video.players.downloaders.Downloader;
import dkc.video.services.entities.Episode;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.Video;
import dkc.video.services.entities.VideoStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The download and export actions of a film's videos: to the chosen downloader app, to the
 * system DownloadManager, or a series' episodes written out as an M3U playlist.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadsTest {
    private Activity activity;
    private Film film;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        film = new Film();
        film.setId("f2");
        film.setName("Alpha");
        film.setYear("2012");
        film.setPoster("http://127.0.0.1/p.jpg");
    }

    private Video video(Video video, String url) {
        video.setId("v" + url.hashCode());
        video.setSourceId(5);
        VideoStream stream = new VideoStream(url);
        stream.setQuality(720);
        stream.getHeaders().put("Referer", "http://127.0.0.1/embed/");
        video.getStreams().add(stream);
        return video;
    }

    private Episode episode(int n) {
        Episode episode = new Episode();
        episode.setSeason(1);
        episode.setEpisode(n);
        return (Episode) video(episode, "http://127.0.0.1/s1/e" + n + ".mp4");
    }

    private void run(int action, Video... videos) {
        PlaybackLauncher launcher = new PlaybackLauncher(activity, film, new PlaybackTracker(activity), null);
        assertTrue(launcher.play(new ArrayList<>(Arrays.asList(videos)), action, false));
    }

    @Test
    public void downloadGoesToChosenDownloaderAppWithHeaders() {
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        pm.addActivityIfNotPresent(new ComponentName("com.dv.adm", "com.dv.adm.AEditor"));
        AppConfig.putString(activity, "default_downloader", "332");

        run(102, video(new Video(), "http://127.0.0.1/v/alpha.mp4"));

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName("com.dv.adm", "com.dv.adm.AEditor"), intent.getComponent());
        assertEquals(Uri.parse("http://127.0.0.1/v/alpha.mp4"), intent.getData());
        assertEquals("http://127.0.0.1/v/alpha.mp4", intent.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(intent.getStringExtra("com.android.extra.filename").endsWith(".mp4"));
        assertEquals("http://127.0.0.1/embed/", intent.getBundleExtra(Browser.EXTRA_HEADERS).getString("Referer"));
    }

    @Test
    public void withoutDownloaderAppTheSystemDownloadManagerFetches() {
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_VIEW_DOWNLOADS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName downloads = new ComponentName("com.android.documentsui", "com.android.documentsui.Downloads");
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        pm.addActivityIfNotPresent(downloads);
        pm.addIntentFilterForActivity(downloads, filter);
        // the "install a downloader" hint was already shown three times
        AppConfig.putInt(activity, "installLoaderWarningShown", 3);

        run(102, video(new Video(), "http://127.0.0.1/v/alpha.mp4"));

        ShadowDownloadManager dm = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, dm.getRequestCount());
        long id = AppConfig.getLong(activity, "app_download_id", -1L);
        org.robolectric.shadows.ShadowDownloadManager.ShadowRequest request = shadowOf(dm.getRequest(id));
        assertEquals(Uri.parse("http://127.0.0.1/v/alpha.mp4"), request.getUri());
        assertTrue(request.getDestination().getPath().contains("/Alpha/"));
        assertTrue(request.getRequestHeaders().contains(Pair.create("Referer", "http://127.0.0.1/embed/")));
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void seriesEpisodesExportAsM3uPlaylist() throws Exception {
        run(105, episode(1), episode(2));

        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                activity.getString(R.string.app_name) + "/Alpha");
        String m3u = new String(Files.readAllBytes(new File(dir, "playlist.m3u").toPath()), StandardCharsets.UTF_8);
        assertEquals("#EXTM3U\n"
                + "#EXTINF: 0,1x1 (Alpha)\n#EXTVLCOPT:http-referrer=http://127.0.0.1/embed/\nhttp://127.0.0.1/s1/e1.mp4\n"
                + "#EXTINF: 0,1x2 (Alpha)\n#EXTVLCOPT:http-referrer=http://127.0.0.1/embed/\nhttp://127.0.0.1/s1/e2.mp4\n", m3u);
    }

    @Test
    public void acceptingLoaderDroidHintMakesItTheDownloader() {
        ComponentName loader = new ComponentName("org.zloy.android.downloader", "org.zloy.android.downloader.AddActivity");
        IntentFilter filter = new IntentFilter("org.zloy.android.downloader.action.ADD_LOADING");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        pm.addActivityIfNotPresent(loader);
        pm.addIntentFilterForActivity(loader, filter);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        run(102, video(new Video(), "http://127.0.0.1/v/alpha.mp4"));
        MaterialDialog hint = (MaterialDialog) ShadowDialog.getLatestDialog();
        DialogActionExtKt.getActionButton(hint, WhichButton.POSITIVE).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.zloy.android.downloader.action.ADD_LOADING", intent.getAction());
        assertEquals(Uri.parse("http://127.0.0.1/v/alpha.mp4"), intent.getData());
        assertEquals(121, Downloader.getDefaultDownloaderId(activity));
    }
}
