package dkc.video.services.tlook;

import java.io.Serializable;

/**
 * One search hit: its tracker (source id), page URL, magnet, size, seeders, leechers and date.
 */
public class TLItem implements Serializable {
    private String id;
    private String title;
    private String url;
    private int source;
    private String t_magnet;
    private String t_size;
    private int t_seed;
    private int t_leech;
    private String t_date;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getSourceId() {
        return source;
    }

    public String getTMagnet() {
        return t_magnet;
    }

    public void setTMagnet(String magnet) {
        this.t_magnet = magnet;
    }

    public String getTSize() {
        return t_size;
    }

    public int getTSeed() {
        return t_seed;
    }

    public int getTLeech() {
        return t_leech;
    }

    public String getTDate() {
        return t_date;
    }
}
