package dkc.video.services.entities;

/**
 * A torrent found for a film: the .torrent link and/or magnet, tracker stats and the page it came
 * from. size is the tracker's own text ("1.4 GB"), fileSize the byte count when known.
 */
public class TorrentVideo extends Video {
    private String torrentUrl;
    private String magnet;
    private String infoUrl;
    private String size;
    private String sourceInfo;
    private long fileSize = 0;
    private int seeders = 0;
    private int leachers = 0;

    public TorrentVideo() {
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getInfoUrl() {
        return infoUrl;
    }

    public int getLeachers() {
        return leachers;
    }

    public String getMagnet() {
        return magnet;
    }

    public int getSeeders() {
        return seeders;
    }

    public String getSize() {
        return size;
    }

    public String getSourceInfo() {
        return sourceInfo;
    }

    public String getTorrentUrl() {
        return torrentUrl;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setInfoUrl(String infoUrl) {
        this.infoUrl = infoUrl;
    }

    public void setLeachers(int leachers) {
        this.leachers = leachers;
    }

    public void setMagnet(String magnet) {
        this.magnet = magnet;
    }

    public void setSeeders(int seeders) {
        this.seeders = seeders;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setTorrentUrl(String torrentUrl) {
        this.torrentUrl = torrentUrl;
    }
}
