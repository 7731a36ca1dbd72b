package dkc.video.services.fasttorr.converters;

import android.text.TextUtils;

/**
 * One row of a fast-torrent torrents page.
 */
public class FastTorr {
    private String id;
    private String torrent;
    private String title;
    private String size;
    private int seed;
    private int leech;
    private String quality;
    private String translation;
    private String translator;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTorrent() {
        return torrent;
    }

    public void setTorrent(String torrent) {
        this.torrent = torrent;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Quality, translation and translator joined, e.g. "HD 720 / Dub (Studio)"; parts that are
     * empty are left out.
     */
    public String getSubtitle() {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(quality))
            sb.append(quality);
        if (!TextUtils.isEmpty(translation)) {
            if (sb.length() > 0)
                sb.append(" / ");
            sb.append(translation);
            if (!TextUtils.isEmpty(translator))
                sb.append(" (").append(translator).append(")");
        }
        return sb.toString();
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public int getSeed() {
        return seed;
    }

    public void setSeed(int seed) {
        this.seed = seed;
    }

    public int getLeech() {
        return leech;
    }

    public void setLeech(int leech) {
        this.leech = leech;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public void setTranslator(String translator) {
        this.translator = translator;
    }
}
