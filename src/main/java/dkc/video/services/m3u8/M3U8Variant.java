/*
 * One variant of a master playlist: its url, plus the bandwidth and resolution read from the
 * parser's lower-cased attribute map, which stay -1 and null when absent.
 */
package dkc.video.services.m3u8;

import android.text.TextUtils;

import java.util.Map;

public class M3U8Variant implements Comparable<M3U8Variant> {
    private String url;
    private int bandwidth = -1;
    private String resolution = null;

    public M3U8Variant(String url, Map<String, String> info) {
        this.url = url;
        if (info != null) {
            if (info.containsKey("bandwidth")) {
                this.bandwidth = Integer.parseInt(info.get("bandwidth").trim());
            }
            if (info.containsKey("resolution")) {
                this.resolution = info.get("resolution").trim();
            }
        }
    }

    @Override
    public int compareTo(M3U8Variant another) {
        // Reversed comparison, so sorting puts the highest bandwidth first. For example, 800000
        // compared with 1500000 gives 700000, placing the 1500000 variant earlier.
        return another.getBandwidth() - getBandwidth();
    }

    public int getBandwidth() {
        return bandwidth;
    }

    public String getResolution() {
        return resolution;
    }

    public String getQualityLabel() {
        // For example, bandwidth 1500000 with resolution "1280x720" gives "720p 1500 kbps", and
        // without a bandwidth just "720p". A resolution with no 'x' after its first character
        // leaves only the kbps part.
        String quality = bandwidth > 0 ? String.format("%d kbps", bandwidth / 1000) : "";
        if (!TextUtils.isEmpty(resolution)) {
            int posX = resolution.indexOf("x");
            if (posX > 0) {
                if (quality.length() > 0) quality = " " + quality;
                String height = resolution.substring(posX + 1);
                quality = height + "p" + quality;
            }
        }
        return quality;
    }

    public String getUrl() {
        return url;
    }
}
