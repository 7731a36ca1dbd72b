/*
 * Contract for objects that report the catalog category id they show.
 */
package com.minovex.fs.ui.fragments;

public interface CategoryIdProvider {
    int getCategoryId();
}
