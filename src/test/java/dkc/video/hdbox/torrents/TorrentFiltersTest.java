package dkc.video.hdbox.torrents;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import dkc.video.services.entities.TorrentVideo;

import static org.junit.Assert.assertEquals;

/**
 * The saved filters (seeded only, size bounds, text) cut the torrent list; they survive a reload.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TorrentFiltersTest {

    private static TorrentVideo torrent(String title, String subtitle, int seeds, long size) {
        TorrentVideo t = new TorrentVideo();
        t.setTitle(title);
        t.setSubtitle(subtitle);
        t.setSeeders(seeds);
        t.setFileSize(size);
        return t;
    }

    @Test
    public void savedFiltersCutTheList() {
        Application app = RuntimeEnvironment.getApplication();
        Filters.Companion.getSettings().set(app, true, 0L, 4 * 1024 * Filters.MB, "1080");
        Filters.Companion.getSettings().reset(null);
        Filters.Companion.getSettings().refresh(app);
        List<TorrentVideo> list = Arrays.asList(
                torrent("Dune 1080p", "", 5, 2 * 1024 * Filters.MB),
                torrent("Dune", "WEB-DL 1080P", 1, 3 * 1024 * Filters.MB),
                torrent("Dune 1080p", "", 0, 2 * 1024 * Filters.MB),
                torrent("Dune 1080p Remux", "", 9, 40 * 1024 * Filters.MB),
                torrent("Dune 1080p", "", 9, 0),
                torrent("Dune 720p", "", 9, Filters.MB));

        List<TorrentVideo> kept = TorrentFilters.applyFilters(list, Filters.Companion.getSettings());

        assertEquals(Arrays.asList(list.get(0), list.get(1)), kept);
        assertEquals("seeds > 0, <= 4096 MB, \"1080\"", Filters.Companion.getSettings().getSummary());
    }
}
