/*
 * Holds the URLs and subtitle list of a manifest response, and its getters prefer the manifest_*
 * URL over the plain one whenever the manifest_* URL is not empty.
 */
package dkc.video.services.moonwalk.model;

import android.text.TextUtils;

import java.io.Serializable;

public class MansResp implements Serializable {
    public Mans mans;

    public static class Mans implements Serializable {
        public String m3u8;
        public String mp4;
        public String manifest_m3u8;
        public String manifest_mp4;
        public String manifest_f4m;
        public String[] subtitles;

        public String getM3U8Url() {
            if (!TextUtils.isEmpty(manifest_m3u8))
                return manifest_m3u8;
            else return m3u8;
        }

        public String getMP4Url() {
            if (!TextUtils.isEmpty(manifest_mp4))
                return manifest_mp4;
            else
                return mp4;
        }
    }
}
