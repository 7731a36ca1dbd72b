/*
 * Extends the library's SearchItem with three extra text values (a hint, a text and a subtitle)
 * and lets them survive transfer through a Parcel. Getters and setters only hold the values.
 * writeToParcel writes the parent's data first and then the three values. The Parcel constructor
 * reads them back in that same order, and CREATOR uses that constructor to rebuild instances.
 */
package com.minovex.fs.entities;

import android.os.Parcel;
import android.text.TextUtils;

import com.lapism.searchview.SearchItem;

public class SearchSuggestItem extends SearchItem {

    private CharSequence suggestionHint;
    private CharSequence suggestionText;
    private CharSequence suggestionSubtitle;

    public SearchSuggestItem() {
    }

    /**
     * Each value is read with TextUtils.CHAR_SEQUENCE_CREATOR, which can rebuild styled text. The
     * reads must match the write order in writeToParcel, or values land in the wrong fields.
     */
    protected SearchSuggestItem(Parcel in) {
        super(in);
        setSuggestionHint(TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in));
        setSuggestionText(TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in));
        setSuggestionSubtitle(TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in));
    }

    /**
     * Android finds this public static field by its exact name CREATOR when it rebuilds the object
     * from a Parcel.
     */
    public static final Creator<SearchSuggestItem> CREATOR = new Creator<SearchSuggestItem>() {
        @Override
        public SearchSuggestItem createFromParcel(Parcel source) {
            return new SearchSuggestItem(source);
        }

        @Override
        public SearchSuggestItem[] newArray(int size) {
            return new SearchSuggestItem[size];
        }
    };

    public CharSequence getSuggestionHint() {
        return suggestionHint;
    }

    public CharSequence getSuggestionText() {
        return suggestionText;
    }

    public CharSequence getSuggestionSubtitle() {
        return suggestionSubtitle;
    }

    public void setSuggestionHint(CharSequence suggestionHint) {
        this.suggestionHint = suggestionHint;
    }

    public void setSuggestionText(CharSequence suggestionText) {
        this.suggestionText = suggestionText;
    }

    public void setSuggestionSubtitle(CharSequence suggestionSubtitle) {
        this.suggestionSubtitle = suggestionSubtitle;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields are written first, then hint, text and subtitle; the Parcel constructor
        // reads them back in this order.
        super.writeToParcel(dest, flags);
        // TextUtils.writeToParcel also accepts null, so a value that was never set comes back as
        // null.
        TextUtils.writeToParcel(getSuggestionHint(), dest, flags);
        TextUtils.writeToParcel(getSuggestionText(), dest, flags);
        TextUtils.writeToParcel(getSuggestionSubtitle(), dest, flags);
    }

}
