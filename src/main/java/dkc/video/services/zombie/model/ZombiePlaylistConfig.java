package dkc.video.services.zombie.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * The object passed to makePlayer(...) on a show page.
 */
public class ZombiePlaylistConfig implements Serializable {
    public ZombiePlaylistObj playlist;

    public static class ZombiePlaylistObj implements Serializable {
        public List<ZombiePlaylistSeason> seasons;
    }

    public static class ZombiePlaylistSeason implements Serializable {
        public String season;
        public List<ZombiePlaylistEpisode> episodes;

        public int getSeasonNum() {
            return parseNum(season);
        }
    }

    public static class ZombiePlaylistEpisode extends ZombiePlayerConfig.VidSources {
        public int duration;
        public String episode;
        public String title;
    }

    static int parseNum(String value) {
        if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
            return Integer.parseInt(value);
        }
        return 0;
    }
}
