package com.minovex.fs.entities;

/**
 * A category with the site path segment it is listed under (for example "serials").
 */
public class RXCategory extends Category {
    private String url;

    public RXCategory(int id, int order, String name, int iconId) {
        super(id, order, name, iconId);
    }

    public RXCategory(int id, int order, String name, int iconId, String url) {
        super(id, order, name, iconId);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The Hdrezka genre number of this category (films 1, series 2, cartoons 3, shows 4,
     * anime 82), 0 for categories without one.
     */
    public int getRZCatId() {
        switch (getId()) {
            case 1:
            case 2:
            case 3:
            case 82:
                return getId();
            case 5:
                return 4;
            default:
                return 0;
        }
    }
}
