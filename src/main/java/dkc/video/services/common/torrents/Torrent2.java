package dkc.video.services.common.torrents;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A .torrent file read by TorrentDecoder: its name, info hash (40 hex digits) and file paths.
 * toString gives its magnet link.
 */
public class Torrent2 {
    private static final Pattern HASH_PATTERN = Pattern.compile("urn:btih:([a-zA-Z0-9]+)", Pattern.DOTALL);

    private String name;
    private String infoHash;
    private List<String> files = new ArrayList<>();

    /**
     * The info hash of a magnet link, or null when it has none.
     */
    public static String extractHash(String magnet) {
        if (TextUtils.isEmpty(magnet)) return null;
        Matcher m = HASH_PATTERN.matcher(magnet);
        return m.find() ? m.group(1) : null;
    }

    public List<String> getFiles() {
        return files;
    }

    public String getInfoHash() {
        return infoHash;
    }

    public String getName() {
        return name;
    }

    public void setFiles(List<String> files) {
        this.files = files != null ? files : new ArrayList<String>();
    }

    public void setInfoHash(String infoHash) {
        this.infoHash = infoHash;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * "magnet:?xt=urn:btih:HASH&dn=NAME", or "" without a hash.
     */
    @Override
    public String toString() {
        if (TextUtils.isEmpty(infoHash)) return "";
        String magnet = "magnet:?xt=urn:btih:" + infoHash;
        if (!TextUtils.isEmpty(name))
            magnet += "&dn=" + Uri.encode(name);
        return magnet;
    }
}
