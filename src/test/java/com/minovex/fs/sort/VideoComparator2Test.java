package com.minovex.fs.sort;

import android.app.Application;

import com.minovex.fs.sources.VideoSources;

import dkc.video.network.config.model.Settings;
import dkc.video.services.entities.SeasonTranslation;
import dkc.video.services.entities.Video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Videos and translations are listed seen first, then in the user's language, then by the
 * priority the settings give their source.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoComparator2Test {
    private static Video video(int sourceId, int languageId) {
        Video v = new Video();
        v.setSourceId(sourceId);
        v.setLanguageId(languageId);
        return v;
    }

    private static void priority(String name, int priority) {
        Settings.Source s = new Settings.Source();
        s.priority = priority;
        VideoSources.saveSourceSettings(RuntimeEnvironment.getApplication(), name, true, s);
    }

    @Test
    public void seenThenLanguageThenSourcePriority() {
        priority("KODIK", 3);
        priority("CDNMOVIES", 5);
        priority("HDVBL", 1);
        Video kodikRu = video(19, 2);
        Video cdnUa = video(42, 1);
        Video hdvblUa = video(20, 1);
        List<Video> list = new ArrayList<>(Arrays.asList(kodikRu, cdnUa, hdvblUa));

        Collections.sort(list, new VideoComparator2(1));
        assertEquals(Arrays.asList(hdvblUa, cdnUa, kodikRu), list);

        kodikRu.setSeen(1);
        Collections.sort(list, new VideoComparator2(1));
        assertEquals(kodikRu, list.get(0));
    }

    @Test
    public void translationsFollowTheSameSteps() {
        priority("KODIK", 3);
        priority("HDVBL", 1);
        SeasonTranslation kodik = new SeasonTranslation();
        kodik.setSourceId(19);
        kodik.setLanguageId(2);
        SeasonTranslation hdvbl = new SeasonTranslation();
        hdvbl.setSourceId(20);
        hdvbl.setLanguageId(2);
        List<SeasonTranslation> list = new ArrayList<>(Arrays.asList(kodik, hdvbl));

        Collections.sort(list, new TranslationComparator<SeasonTranslation>(2));
        assertEquals(hdvbl, list.get(0));
    }
}
