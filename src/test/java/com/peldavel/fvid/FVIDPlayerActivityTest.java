package com.peldavel.fvid;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pre-roll player as the interstitial gate starts it: an ".ads" tag is first resolved through
 * its ad-info address; with no pre-roll to play the player ends with the "no ad" code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FVIDPlayerActivityTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private FVIDPlayerActivity start(String... tags) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FVIDPlayerActivity.class);
        if (tags != null) intent.putExtra("uri", tags);
        intent.putExtra("cd", 5);
        intent.putExtra("vsType", "pre");
        return Robolectric.buildActivity(FVIDPlayerActivity.class, intent).setup().get();
    }

    private void waitForFinish(Activity activity) throws InterruptedException {
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void adInfoWithoutPrerollEndsWithNoAdCode() throws Exception {
        server.enqueue(new MockResponse().setHeader("Content-Type", "application/json").setBody("{\"preroll\":\"\"}"));

        FVIDPlayerActivity activity = start("3:" + server.url("/ad/1.ads"));
        waitForFinish(activity);

        assertEquals("/ad/1", server.takeRequest(1, TimeUnit.SECONDS).getPath());
        assertTrue(activity.isFinishing());
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(17, shadow.getResultCode());
        assertEquals(26517 + 3, shadow.getResultIntent().getIntExtra("code", 0));
    }

    @Test
    public void noTagsEndsAtOnce() {
        FVIDPlayerActivity activity = start((String[]) null);

        assertTrue(activity.isFinishing());
        assertEquals(17, shadowOf(activity).getResultCode());
    }

    @Test
    public void playerFetchesTheHlsStreamItIsGiven() throws Exception {
        server.enqueue(new MockResponse().setBody("#EXTM3U\n#EXT-X-TARGETDURATION:4\n#EXTINF:4.0,\nseg0.ts\n#EXT-X-ENDLIST\n"));
        FVIDPlayerActivity activity = start("2:" + server.url("/vast.xml"));

        // the ads SDK hands the chosen media to the player
        activity.loadAd(new AdMediaInfo(server.url("/hls/master.m3u8").toString()), null);
        activity.playAd(null);

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/hls/master.m3u8", request.getPath());
        assertEquals("google/exo.ext.ima", request.getHeader("User-Agent"));
    }
}
