package dkc.video.services.kp.model;

import java.io.Serializable;

/**
 * One trailer of a film's trailer page.
 */
public class KPTrailer implements Serializable {
    private String id;
    private String name;
    private String language;
    private String url;
    private String date;
    private long views;
    private String length;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setViews(long views) {
        this.views = views;
    }

    public void setLength(String length) {
        this.length = length;
    }
}
