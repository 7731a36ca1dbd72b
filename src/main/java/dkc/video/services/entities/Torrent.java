package dkc.video.services.entities;

import java.io.Serializable;

/**
 * One row of a tracker's search results, as the page shows it (size and date are page text).
 */
public class Torrent implements Serializable {
    private String id;
    private String title;
    private String torrent;
    private String magnet;
    private String size;
    private String date;
    private String category;
    private int seed = 0;
    private int leech = 0;

    public Torrent() {
    }

    public String getCategory() {
        return category;
    }

    public String getDate() {
        return date;
    }

    public String getId() {
        return id;
    }

    public int getLeech() {
        return leech;
    }

    public String getMagnet() {
        return magnet;
    }

    public int getSeed() {
        return seed;
    }

    public String getSize() {
        return size;
    }

    public String getTitle() {
        return title;
    }

    public String getTorrent() {
        return torrent;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLeech(int leech) {
        this.leech = leech;
    }

    public void setMagnet(String magnet) {
        this.magnet = magnet;
    }

    public void setSeed(int seed) {
        this.seed = seed;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTorrent(String torrent) {
        this.torrent = torrent;
    }
}
