package dkc.video.services.tparserm;

import dkc.video.services.common.torrents.Torrent2;

import java.io.Serializable;
import java.util.List;

/**
 * One search hit (JSON).
 */
public class TPItem implements Serializable {
    public String title;
    public String url;
    public String t_magnet_url;
    public long t_size;
    public int t_seed;
    public int t_leech;
    public List<String> category;

    /**
     * The info hash of the magnet.
     */
    public String getTorrentId() {
        return Torrent2.extractHash(t_magnet_url);
    }

    /**
     * Hits are listed under this tracker's own source id.
     */
    public int getSourceId() {
        return 35;
    }
}
