package com.minovex.fs.entities;

import dkc.video.services.entities.Film;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A titled group of Kinopoisk films (similar, related, sequels and prequels).
 */
public class KPFilmsGroup implements Serializable {
    private String key;
    private String title;
    private final ArrayList<Film> films = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<Film> getFilms() {
        return films;
    }
}
