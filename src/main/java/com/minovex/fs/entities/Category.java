package com.minovex.fs.entities;

import java.io.Serializable;

/**
 * A catalog category: id, position in its list, display name and drawer icon.
 */
public class Category implements Serializable {
    private final int id;
    private final int order;
    private final String name;
    private final int iconId;

    public Category(int id, int order, String name, int iconId) {
        this.id = id;
        this.order = order;
        this.name = name;
        this.iconId = iconId;
    }

    public int getId() {
        return id;
    }

    public int getOrder() {
        return order;
    }

    public String getName() {
        return name;
    }

    public int getIconId() {
        return iconId;
    }
}
