package com.minovex.fs.entities;

import java.io.Serializable;

/**
 * A favorites section: id, display name and the section key stored in the database.
 */
public class FavCategory implements Serializable {
    private final int id;
    private final String name;
    private final String key;

    public FavCategory(int id, String name, String key) {
        this.id = id;
        this.name = name;
        this.key = key;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }
}
