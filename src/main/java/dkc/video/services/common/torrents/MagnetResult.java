package dkc.video.services.common.torrents;

/**
 * A magnet link answered by a tracker's API (JSON {"magnet": "..."}).
 */
public class MagnetResult {
    private String magnet;

    public MagnetResult(String magnet) {
        this.magnet = magnet;
    }

    public String getMagnet() {
        return magnet;
    }
}
