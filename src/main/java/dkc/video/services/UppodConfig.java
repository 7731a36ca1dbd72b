package dkc.video.services;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * The JSON playlist of the Uppod player: a Pl holds a playlist of Video entries, and an entry
 * may itself hold a nested playlist (a folder) instead of a file.
 */
public class UppodConfig {

    public static class Pl implements Serializable {
        public List<Video> playlist;
    }

    public static class Video extends Pl {
        public String file;
        public String comment;
        public String title;
        public String subtitle;

        /**
         * title, or the comment when there is no title.
         */
        public String getTitle() {
            return !TextUtils.isEmpty(title) ? title : comment;
        }

        public String getSubtitle() {
            return subtitle;
        }
    }
}
