package dkc.video.services.hurtom;

import java.io.Serializable;

/**
 * The magnet and the .torrent download URL found on a topic page.
 */
public class TorrentLink implements Serializable {
    private String magnet;
    private String torrentUrl;

    public String getMagnet() {
        return magnet;
    }

    public void setMagnet(String magnet) {
        this.magnet = magnet;
    }

    public String getTorrentFileUrl() {
        return torrentUrl;
    }

    public void setTorrentUrl(String torrentUrl) {
        this.torrentUrl = torrentUrl;
    }
}
