package com.lapism.searchview;

/**
 * Stand-in for the lapism SearchView library's search item interface (the library is not
 * served): an entry of the search view's list, with its text, icon and list id.
 */
public interface ISearchItem {

    /** The text shown and searched for. */
    String getTitle();

    /** Drawable resource id of the icon. */
    int getIcon();

    /** Stable list id: the text's hash. */
    default int getItemId() {
        String text = getTitle();
        return text == null ? 0 : text.hashCode();
    }
}
