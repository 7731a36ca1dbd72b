package dkc.video.services.videocdn.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Details of a movie or show: its media (one per translation) and, for shows, its episodes.
 */
public class Movie implements Serializable {
    public String id;
    public List<Media> media;
    public List<Episode> episodes;

    public static class Translation implements Serializable {
        public String title;
        public String short_title;
        public String iframe_src;
    }

    public static class Media implements Serializable {
        public String id;
        public String path;
        public Translation translation;
        public String translation_id;
        public String source_quality;
        public int max_quality;
    }

    public static class Episode implements Serializable {
        public int season_num;
        public String num;
        public String ru_title;
        public String en_title;
        public String orig_title;
        public List<Media> media;

        public int getEpisodeNum() {
            if (!TextUtils.isEmpty(num) && TextUtils.isDigitsOnly(num)) {
                return Integer.parseInt(num);
            }
            return 0;
        }
    }
}
