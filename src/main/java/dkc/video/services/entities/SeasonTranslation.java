/*
 * A serializable record for one translation of one season from a source. It holds an episode list,
 * a type code, a language code that defaults to Video.LANG_OTHER, and a seen value. equals
 * compares sourceId, season, totalEpisodes and seen exactly. It compares id, title and showId
 * case-sensitively, and only when they are non-empty on this side. hashCode is built from
 * sourceId, season and id.
 */
package dkc.video.services.entities;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class SeasonTranslation implements Serializable {
    /**
     * Codes stored in type, which starts at TYPE_UNK (100) until setType is called.
     */
    public static final int TYPE_ORIGINAL = 1;
    public static final int TYPE_DUBBED = 2;
    public static final int TYPE_CHANNEL = 3;
    public static final int TYPE_STUDIO = 4;
    public static final int TYPE_AMATEUR = 5;
    public static final int TYPE_SUBS = 6;
    public static final int TYPE_UNK = 100;
    /**
     * Any value above zero counts as seen in isSeen. equals compares the exact value.
     */
    private long seen = 0;
    private boolean isPlus = false;
    private String id;
    private String showId;
    private String title;
    private String subtitle;
    private int languageId = Video.LANG_OTHER;
    private int sourceId = 0;
    private int sourceInfoId = 0;
    /**
     * A count set separately, not worked out from episodes. equals compares it, not the episode
     * list.
     */
    private int totalEpisodes = 0;
    private String info;
    private int season;
    private int type = TYPE_UNK;
    /**
     * There is no setter. Callers fill the list obtained from getEpisodes.
     */
    private ArrayList<Video> episodes = new ArrayList<>();

    public SeasonTranslation() {
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        SeasonTranslation other = (SeasonTranslation) obj;
        if (this.sourceId != other.sourceId) return false;
        if (this.season != other.season) return false;
        if (this.totalEpisodes != other.totalEpisodes) return false;
        if (this.seen != other.seen) return false;
        if (!TextUtils.isEmpty(id) && !id.equals(other.id)) return false;
        if (!TextUtils.isEmpty(title) && !title.equals(other.title)) return false;
        if (!TextUtils.isEmpty(showId) && !showId.equals(other.showId)) return false;
        return true;
    }

    public ArrayList<Video> getEpisodes() {
        return episodes;
    }

    public String getId() {
        return id;
    }

    public String getInfo() {
        return info;
    }

    public int getLanguageId() {
        return languageId;
    }

    public int getSeason() {
        return season;
    }

    public long getSeen() {
        return seen;
    }

    public String getShowId() {
        return showId;
    }

    public int getSourceId() {
        return sourceId;
    }

    public int getSourceInfoId() {
        return sourceInfoId;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public int getTotalEpisodes() {
        return totalEpisodes;
    }

    public int getType() {
        return type;
    }

    @Override
    public int hashCode() {
        // For example, sourceId 2, season 3 and a null id give 2300.
        return sourceId * 1000 + season * 100 + (id != null ? id.hashCode() : 0);
    }

    public boolean isPlus() {
        return isPlus;
    }

    public boolean isSeen() {
        return this.seen > 0;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * The setter is named setIsPlus, while the getter is isPlus.
     */
    public void setIsPlus(boolean plus) {
        isPlus = plus;
    }

    public void setLanguageId(int languageId) {
        this.languageId = languageId;
    }

    public void setSeason(int season) {
        this.season = season;
    }

    public void setSeen(long seen) {
        this.seen = seen;
    }

    public void setShowId(String showId) {
        this.showId = showId;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public void setSourceInfoId(int sourceInfoId) {
        this.sourceInfoId = sourceInfoId;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalEpisodes(int totalEpisodes) {
        this.totalEpisodes = totalEpisodes;
    }

    public void setType(int type) {
        this.type = type;
    }

}
