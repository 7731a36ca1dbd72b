/*
 * Holds one search result parsed from the parser service and derives display and download values
 * from its short raw fields. Counts and the type arrive as strings and become 0 unless they are
 * non-empty and all digits. The magnet URL is either the item's own m value or a magnet.php link
 * built from img and d.
 */
package dkc.video.services.tparser;

import android.text.TextUtils;

import java.io.Serializable;

public class TParserItem implements Serializable {
    public final static int TYPE_VIDEO = 1;
    public final static int TYPE_AUDIO = 2;
    public final static int TYPE_OTHER = 3;
    public final static int TYPE_PDF = 4;

    // Short field names are the keys of the parsed response
    private String img;
    private String link;
    private String k;
    private String name;
    private String d;
    private String l;
    private String s;
    private String size;
    private String t;
    private String m;
    private String z;

    public String getCategory() {
        return k;
    }

    public String getDownloadId() {
        return d;
    }

    public String getId() {
        // When m is empty, img and d are joined with a colon; for example, img "ab" and d "7" give
        // "ab:7".
        return !TextUtils.isEmpty(m)
                ? m
                : String.format("%s:%s", img, d);
    }

    public int getLeechers() {
        // isDigitsOnly rejects values such as "-1" or "1,5", so these count as 0.
        return !TextUtils.isEmpty(l) && TextUtils.isDigitsOnly(l)
                ? Integer.parseInt(l)
                : 0;
    }

    public String getLink() {
        return link;
    }

    public String getMagnetUrl() {
        if (!TextUtils.isEmpty(m))
            return m;

        return !TextUtils.isEmpty(d) && !TextUtils.isEmpty(img)
                ? String.format("%smagnet.php?t=%s%s%s", TParserApi.TPARSER_URL, img.length(), img, d)
                : null;
    }

    public String getName() {
        // Removes <b> and </b> tags; a null name throws NullPointerException.
        return name.replace("</b>", "").replace("<b>", "");
    }

    public int getSeeders() {
        return !TextUtils.isEmpty(s) && TextUtils.isDigitsOnly(s)
                ? Integer.parseInt(s)
                : 0;
    }

    public String getSize() {
        // For example, size "1.4" and t "GB" give "1.4 GB"; a null part prints as "null".
        return String.format("%s %s", size, t);
    }

    public int getType() {
        return !TextUtils.isEmpty(z) && TextUtils.isDigitsOnly(z)
                ? Integer.parseInt(z)
                : 0;
    }
}
