package com.minovex.fs.entities;

import dkc.video.services.entities.Film;

/**
 * What a TV recommendation shows of a film, with the film itself for the intent.
 */
public class RecommendationFilm {
    private String id;
    private String title;
    private String subtitle;
    private int year;
    private String poster;
    private String url;
    private String backdropUrl;
    private Film filmInt;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBackdropUrl() {
        return backdropUrl;
    }

    public void setBackdropUrl(String backdropUrl) {
        this.backdropUrl = backdropUrl;
    }

    public Film getFilmInt() {
        return filmInt;
    }

    public void setFilmInt(Film filmInt) {
        this.filmInt = filmInt;
    }
}
