/*
 * Describes one source entry that holds either episode files directly in folder or nested
 * playlists of files, and KinoBigService reads folder first. Each title getter falls back to
 * comment when title is empty.
 */
package dkc.video.services.kinobig;

import android.text.TextUtils;

import java.io.Serializable;

public class VidFolder implements Serializable {
    public String title;
    public String comment;
    public VidFile[] folder;
    public Playlist[] playlist;
    public String getTitle() {
        if (!TextUtils.isEmpty(title)) return title;
        else return comment;
    }

    public static class Playlist implements Serializable {
        public String title;
        public String comment;
        public VidFile[] playlist;
        public String getTitle() {
            if (!TextUtils.isEmpty(title)) return title;
            else return comment;
        }
    }
    public static class VidFile implements Serializable {
        public String title;
        public String file;
    }
}
