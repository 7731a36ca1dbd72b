package com.minovex.fs.sources;

import android.app.Application;

import com.peldavel.conf.AppConfig;

import dkc.video.network.config.model.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Sources are ordered by the priority the remote settings give them and switched on/off by the
 * config's active flag and the user's preference.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoSourcesTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private static Settings.Source source(int priority) {
        Settings.Source s = new Settings.Source();
        s.priority = priority;
        s.azpxy = 2;
        s.plc = "p1";
        return s;
    }

    @Test
    public void settingsOrderAndSwitchSources() {
        VideoSources.saveSourceSettings(app, "kodik", true, source(3));
        VideoSources.saveSourceSettings(app, "CDNMOVIES", true, source(5));
        VideoSources.saveSourceSettings(app, "HDVBL", false, source(1));
        VideoSources.loadPriorities(app);

        List<Integer> enabled = VideoSources.getEnabledSources(app);

        assertEquals(Integer.valueOf(19), enabled.get(0));
        assertEquals(Integer.valueOf(42), enabled.get(1));
        assertFalse(enabled.contains(20));
        // off by default until the user turns it on
        assertFalse(enabled.contains(25));
        assertEquals("p1", AppConfig.getString(app, "SRC_PLC_19", ""));
        assertTrue(VideoSources.usesWifiProxy(app, 19));
    }

    @Test
    public void userPreferenceCannotEnableInactiveSource() {
        AppConfig.putBoolean(app, "enable_simpsonsua_video", true);
        assertTrue(VideoSources.getEnabledSources(app).contains(25));

        AppConfig.putBoolean(app, "enable_kodik_video", false);
        assertFalse(VideoSources.getEnabledSources(app).contains(19));

        VideoSources.saveSourceSettings(app, "SIMPSONSUA", false, source(0));
        assertFalse(VideoSources.isVideoSourceEnabled(app, 25));
        assertEquals(100, VideoSources.getPriority(25));
    }

    @Test
    public void defaultSourceFallsBackToActiveFilmix() {
        assertEquals(Integer.valueOf(0), VideoSources.getDefaultSourceId(app));
        AppConfig.putBoolean(app, "enable_default_video_source", true);
        AppConfig.putString(app, "default_video_source", "-1");
        assertEquals(Integer.valueOf(6), VideoSources.getDefaultSourceId(app));
        AppConfig.putBoolean(app, "SRC_ACTIVE_6", false);
        assertEquals(Integer.valueOf(20), VideoSources.getDefaultSourceId(app));
    }
}
