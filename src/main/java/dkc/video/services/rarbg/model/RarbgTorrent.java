/*
 * Holds one JSON search result and derives its hash, id and poster address from the magnet and
 * info page links.
 */
package dkc.video.services.rarbg.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RarbgTorrent implements Serializable {
    private static Pattern idPattern = Pattern.compile("p=([a-z0-9-_]+)", Pattern.DOTALL);
    /**
     * Both patterns match only lowercase letters, digits, hyphens and underscores, so an uppercase
     * hash gives no match.
     */
    private static Pattern hshPattern = Pattern.compile("urn:btih:([a-z0-9-_]+)", Pattern.DOTALL);
    public String download;
    public String title;
    public String category;
    public String pubdate;
    public int seeders;
    public int leechers;
    public long size;
    public String info_page;

    public String getHash() {
        String hash = null;
        if (!TextUtils.isEmpty(download)) {
            Matcher m = hshPattern.matcher(download);
            if (m.find()) {
                hash = m.group(1);
            }
        }
        return hash;
    }

    /**
     * Prefers the magnet hash, then the p= value of the info page, and last the hash code of
     * pubdate and title joined, where a null field adds the text "null".
     */
    public String getId() {
        String id = getHash();
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        if (!TextUtils.isEmpty(info_page)) {
            Matcher m = idPattern.matcher(info_page);
            if (m.find()) {
                return m.group(1);
            }
        }
        return Integer.toString((pubdate + title).hashCode());
    }

    public String getImage() {
        String hash = getHash();
        if (!TextUtils.isEmpty(hash)) {
            // The first character of the hash is used as a folder in the poster path.
            return String.format("https://dyncdn.me/posters2/%s/%s.jpg", hash.charAt(0), hash);
        }
        return null;
    }
}
