/*
 * Plain holder pairing a subsection name with its count, filled by FavCategoryLoader from
 * favorites rows and for its "all" total.
 */
package com.minovex.fs.data.app;

public class CategoryCount {
    private int count;
    private String name;

    public CategoryCount() {}

    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    public CategoryCount(String name, int count) {
        this.count = count;
        this.name = name;
    }
}
