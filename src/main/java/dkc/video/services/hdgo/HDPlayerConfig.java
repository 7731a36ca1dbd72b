/*
 * Describes a player setup as a poster plus an array of media entries, each able to report its
 * vertical resolution from its URL.
 */
package dkc.video.services.hdgo;

import android.text.TextUtils;

import java.io.Serializable;

import okhttp3.HttpUrl;

public class HDPlayerConfig implements Serializable {
    public String poster;
    public Video[] media;

    public static class Video implements Serializable {
        public String type;
        public String url;

        /**
         * Maps the q query parameter to a height: 1, 2, 3 and 4 give 360, 480, 720 and 1080, so a
         * URL ending in ?q=3 yields 720. An empty or unparseable URL, or any other q, gives 0.
         */
        public int getQuality() {
            if (!TextUtils.isEmpty(url)) {
                HttpUrl _url = HttpUrl.parse(url);
                if (_url != null) {
                    if ("1".equalsIgnoreCase(_url.queryParameter("q")))
                        return 360;
                    else if ("2".equalsIgnoreCase(_url.queryParameter("q")))
                        return 480;
                    else if ("3".equalsIgnoreCase(_url.queryParameter("q")))
                        return 720;
                    else if ("4".equalsIgnoreCase(_url.queryParameter("q")))
                        return 1080;
                }
            }
            return 0;
        }
    }
}
