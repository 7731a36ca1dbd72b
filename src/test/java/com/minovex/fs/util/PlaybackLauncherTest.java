package com.minovex.fs.util;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.FlagChecker;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.internal.list.PlainListDialogAdapter;
import com.afollestad.materialdialogs.list.DialogListExtKt;
import com.minovex.fs.ads.InterstitialManager;
import com.minovex.fs.database.WatchHistoryDb;
import com.peldavel.conf.AppConfig;
import com.peldavel.embedviewer.R;
import com.peldavel.embedviewer.WebViewerActivity;
import com.peldavel.fvid.FVIDPlayerActivity;

import dkc.video.players.external.result.PlaybackState;
import dkc.video.services.entities.EmbedVideoStream;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.Video;
import dkc.video.services.entities.VideoStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Playing a video from a film screen: the stream goes to the player chosen in the settings, with
 * the intent that player reads, and the position it hands back is stored and sent next time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlaybackLauncherTest {
    private static final String URL = "http://127.0.0.1/v/film_720.mp4";
    private Activity activity;
    private Film film;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        film = new Film();
        film.setId("f1");
        film.setSourceId(21);
        film.setName("Alpha");
        film.setPoster("http://127.0.0.1/p.jpg");
        film.setYear("2010");
    }

    private ShadowPackageManager installApp(String pkg, String activityClass) {
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        pm.addActivityIfNotPresent(new ComponentName(pkg, activityClass));
        return pm;
    }

    private Video video(String referer) {
        Video video = new Video();
        video.setId("v1");
        video.setSourceId(5);
        VideoStream stream = new VideoStream(URL);
        stream.setQuality(720);
        if (referer != null) stream.getHeaders().put("Referer", referer);
        video.getStreams().add(stream);
        return video;
    }

    private Intent play(PlaybackLauncher launcher, Video video) {
        assertTrue(launcher.play(new ArrayList<>(Arrays.asList(video)), 101, false));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void chosenPlayerGetsStreamAndReturnedPositionResumesNextPlay() {
        installApp("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");
        AppConfig.putString(activity, "default_player", "222");
        PlaybackTracker tracker = new PlaybackTracker(activity);
        PlaybackLauncher launcher = new PlaybackLauncher(activity, film, tracker, null);

        Intent intent = play(launcher, video("http://127.0.0.1/embed/1"));
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("com.mxtech.videoplayer.ad", intent.getComponent().getPackageName());
        assertEquals(Uri.parse(URL), intent.getData());
        assertEquals("video/*", intent.getType());
        assertEquals("Alpha", intent.getStringExtra("title"));
        assertArrayEquals(new String[]{"Referer", "http://127.0.0.1/embed/1"}, intent.getStringArrayExtra("headers"));
        assertTrue(intent.getBooleanExtra("return_result", false));
        assertEquals(-1, intent.getIntExtra("position", -1));

        // MX hands back where the user stopped; the position is kept (less one minute) and the
        // video is marked seen
        Intent result = new Intent().setData(Uri.parse(URL)).putExtra("position", 150000).putExtra("duration", 3600000);
        PlaybackState state = PlaybackTracker.parseResumeState(222, Activity.RESULT_OK, activity, result);
        assertEquals(1, tracker.collectPlayedVideos(film, state).size());
        assertEquals(90000L, tracker.getResumePosition(film, video(null)));

        Intent again = play(launcher, video("http://127.0.0.1/embed/1"));
        assertEquals(90000, again.getIntExtra("position", -1));
    }

    @Test
    public void streamWithHeadersGoesToInstalledHeaderCapablePlayer() {
        // the chosen player (VLC) takes no headers; ViMu (111) is installed and does
        installApp("org.videolan.vlc", "org.videolan.vlc.gui.video.VideoPlayerActivity");
        installApp("net.gtvbox.videoplayer", "net.gtvbox.videoplayer.PlayerActivity");
        AppConfig.putString(activity, "default_player", "466");
        PlaybackLauncher launcher = new PlaybackLauncher(activity, film, new PlaybackTracker(activity), null);

        Intent intent = play(launcher, video("http://127.0.0.1/embed/2"));

        assertEquals("net.gtvbox.videoplayer", intent.getComponent().getPackageName());
        Bundle headers = intent.getBundleExtra("android.media.intent.extra.HTTP_HEADERS");
        assertEquals("http://127.0.0.1/embed/2", headers.getString("Referer"));
    }

    @Test
    public void noChosenPlayerOpensSystemChooser() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        installApp("android", "com.android.internal.app.ChooserActivity")
                .addIntentFilterForActivity(new ComponentName("android", "com.android.internal.app.ChooserActivity"), filter);
        // "Ask every time" is 0; the warning about it was already shown three times
        AppConfig.putString(activity, "default_player", "0");
        AppConfig.putInt(activity, "customPlayerWarningShown", 3);
        PlaybackLauncher launcher = new PlaybackLauncher(activity, film, new PlaybackTracker(activity), null);

        Intent intent = play(launcher, video(null));

        assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
        Intent view = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse(URL), view.getData());
        assertEquals("Alpha", view.getStringExtra("title"));
        assertNull(view.getPackage());
    }

    @Test
    public void eachPlayerReadsItsOwnResult() {
        // VLC returns a long extra_position; the generic reader would miss it
        Intent vlc = new Intent().putExtra("extra_position", 120000L).putExtra("extra_duration", 125000L)
                .putExtra("extra_uri", URL);
        PlaybackState state = PlaybackTracker.parseResumeState(466, Activity.RESULT_OK, activity, vlc);
        assertEquals(120000L, state.getPosition());
        assertTrue(state.isCompleted());
        assertEquals(URL, state.getUrl());

        // a player without its own reader: the generic "position" extra
        Intent other = new Intent().setData(Uri.parse(URL)).putExtra("position", 5000L);
        assertEquals(5000L, PlaybackTracker.parseResumeState(455, Activity.RESULT_OK, activity, other).getPosition());
        assertNull(PlaybackTracker.parseResumeState(455, Activity.RESULT_OK, activity, new Intent()));
    }

    @Test
    public void castSendsStreamWhenEnabled() {
        IntentFilter filter = new IntentFilter("dkc.video.cast.action.PLAY");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName cast = new ComponentName("dkc.video.vcast", "dkc.video.vcast.PlayActivity");
        installApp(cast.getPackageName(), cast.getClassName()).addIntentFilterForActivity(cast, filter);
        VCastHelper.setEnabled(activity, true);
        PlaybackLauncher launcher = new PlaybackLauncher(activity, film, new PlaybackTracker(activity), null);

        Intent intent = play(launcher, video(null));

        assertEquals("dkc.video.cast.action.PLAY", intent.getAction());
        assertEquals(URL, intent.getStringExtra("url"));
        assertEquals("video/mp4", intent.getStringExtra("type"));
        assertEquals("Alpha", intent.getStringExtra("title"));
    }

    @Test
    public void embedStreamOpensInAppViewerThroughEmbedPage() {
        AppConfig.putString(activity, "app_url_hdvbplayer", "http://127.0.0.1:8089");
        AppConfig.putBoolean(activity, "embed_warning_shown", true);
        Video video = new Video();
        video.setId("v2");
        video.setSourceId(5);
        video.getStreams().add(new EmbedVideoStream("http://127.0.0.1/e/77"));
        PlaybackLauncher launcher = new PlaybackLauncher(activity, film, new PlaybackTracker(activity), null);

        Intent intent = play(launcher, video);

        assertEquals(WebViewerActivity.class.getName(), intent.getComponent().getClassName());
        Uri page = intent.getData();
        assertEquals("/embed/", page.getPath());
        assertEquals("http://127.0.0.1/e/77?autoplay=1&rel=0&nocontrol=1", page.getQueryParameter("url"));

        WebViewerActivity viewer = Robolectric.buildActivity(WebViewerActivity.class, intent).setup().get();
        WebView webView = viewer.findViewById(R.id.fullscreen_content);
        assertEquals(page.toString(), shadowOf(webView).getLastLoadedUrl());
        // the page's address is on the action bar, and the page starts below the bar
        assertEquals(page.toString(), viewer.getSupportActionBar().getTitle());
        int[] at = new int[2];
        webView.getLocationInWindow(at);
        assertTrue(viewer.getSupportActionBar().getHeight() > 0);
        assertTrue(at[1] >= viewer.getSupportActionBar().getHeight());
    }

    @Test
    public void adsGatePlaysPrerollFirstThenTheStream() {
        // ads on for this install, one pre-roll tag configured
        AppConfig.putInt(activity, "app_flags", 2);
        FlagChecker.init(activity);
        AppConfig.putString(activity, "ad_vast_0", "id:2,u:http://127.0.0.1:8089/vast.xml");
        installApp("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");
        AppConfig.putString(activity, "default_player", "222");
        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PlaybackLauncher launcher = new PlaybackLauncher(screen, film, new PlaybackTracker(screen), null);
        try {
            assertTrue(launcher.play(new ArrayList<>(Arrays.asList(video(null))), 101, false));
            ShadowActivity.IntentForResult preroll = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(FVIDPlayerActivity.class.getName(), preroll.intent.getComponent().getClassName());
            assertEquals(26517, preroll.requestCode);
            assertArrayEquals(new String[]{"02:http://127.0.0.1:8089/vast.xml"}, preroll.intent.getStringArrayExtra("uri"));

            // the pre-roll ran: the saved action is replayed into the player
            InterstitialManager.handlePlayerResult(screen, 26517, Activity.RESULT_OK);
            launcher.refresh();
            Intent intent = shadowOf(screen).getNextStartedActivity();
            assertEquals(Uri.parse(URL), intent.getData());

            // within ten minutes of a shown pre-roll the gate lets playback straight through
            assertTrue(launcher.play(new ArrayList<>(Arrays.asList(video(null))), 101, false));
            assertEquals("com.mxtech.videoplayer.ad", shadowOf(screen).getNextStartedActivity().getComponent().getPackageName());
        } finally {
            AppConfig.putInt(activity, "app_flags", 0);
            FlagChecker.init(activity);
        }
    }

    @Test
    public void sourceLinkIsResolvedBeforePlaying() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setResponseCode(302).setHeader("Location", "/media/1.mp4"));
        server.enqueue(new MockResponse());
        server.start();
        try {
            installApp("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");
            AppConfig.putString(activity, "default_player", "222");
            Video video = new Video();
            video.setId("v3");
            video.setSourceId(40);
            video.getStreams().add(new VideoStream(server.url("/r/1").toString()));
            PlaybackLauncher launcher = new PlaybackLauncher(activity, film, new PlaybackTracker(activity), null);

            assertTrue(launcher.play(new ArrayList<>(Arrays.asList(video)), 101, false));
            Intent intent = null;
            for (int i = 0; i < 250 && intent == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                intent = shadowOf(activity).getNextStartedActivity();
            }

            assertEquals("HEAD", server.takeRequest().getMethod());
            assertEquals(server.url("/media/1.mp4").toString(), intent.getDataString());
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void qualityPickedInDialogIsPlayed() {
        installApp("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");
        AppConfig.putString(activity, "default_player", "222");
        Video video = video(null);
        VideoStream low = new VideoStream("http://127.0.0.1/v/film_480.mp4");
        low.setQuality(480);
        low.setQualityLabel("480p");
        video.getStreams().get(0).setQualityLabel("720p");
        video.getStreams().add(low);
        PlaybackLauncher launcher = new PlaybackLauncher(activity, film, new PlaybackTracker(activity), null);

        // as the film screen calls it: no stream picked up front
        assertTrue(launcher.playVideo(video, 101));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        PlainListDialogAdapter list = (PlainListDialogAdapter) DialogListExtKt.getListAdapter(dialog);
        assertEquals(2, list.getItemCount());
        list.itemClicked(1);

        assertEquals("http://127.0.0.1/v/film_480.mp4", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void resumePromptCancelStartsFromBeginning() {
        installApp("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");
        AppConfig.putString(activity, "default_player", "222");
        AppConfig.putBoolean(activity, "remember_video_position", false);
        new WatchHistoryDb(activity).savePosition(film, "v1", 42000);
        PlaybackLauncher launcher = new PlaybackLauncher(activity, film, new PlaybackTracker(activity), null);

        assertTrue(launcher.play(new ArrayList<>(Arrays.asList(video(null))), 101, false));
        MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
        DialogActionExtKt.getActionButton(prompt, WhichButton.NEGATIVE).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse(URL), intent.getData());
        assertEquals(-1, intent.getIntExtra("position", -1));
    }

    @Test
    public void repackagedCopyPlaysNothing() {
        installApp("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");
        AppConfig.putString(activity, "default_player", "222");
        ContextWrapper copy = new ContextWrapper(activity) {
            @Override
            public String getPackageName() {
                return "other.copy";
            }
        };
        PlaybackLauncher launcher = new PlaybackLauncher(copy, film, new PlaybackTracker(copy), null);

        assertFalse(launcher.play(new ArrayList<>(Arrays.asList(video(null))), 101, false));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
