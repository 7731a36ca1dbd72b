/*
 * Holds one downloadable torrent entry, with its file URL, info hash, quality label, seed and peer
 * counts and byte size. It can build a magnet link from the hash.
 */
package dkc.video.services.yts.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Torrent implements Serializable {
    public String url;
    public String hash;
    public String quality;
    public int seeds;
    public int peers;
    public long size_bytes;


    /**
     * Returns null when there is no hash. Otherwise the display name is form-encoded and a fixed
     * tracker list is appended. For example hash "ab12" and name "My Film" start
     * "magnet:?xt=urn:btih:ab12&dn=My+Film&tr=...".
     */
    public String getMagnet(String name){
        if (TextUtils.isEmpty(hash))
            return null;
        try {
            return String.format("magnet:?xt=urn:btih:%s&dn=%s", hash, URLEncoder.encode(name, "UTF-8"))
                    + "&tr=udp://open.demonii.com:1337/announce&tr=udp://tracker.openbittorrent.com:80&tr=udp://tracker.coppersurfer.tk:6969&tr=udp://glotorrents.pw:6969/announce&tr=udp://tracker.opentrackr.org:1337/announce&tr=udp://torrent.gresille.org:80/announce&tr=udp://p4p.arenabg.com:1337&tr=udp://tracker.leechers-paradise.org:6969";
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
