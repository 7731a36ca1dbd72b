// Stand-in for com.lapism.searchview.SearchItem (lapism SearchView, not served by the registry):
// a parcelable suggestion item; only what SearchSuggestItem uses.
package com.lapism.searchview;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchItem implements Parcelable {

    public SearchItem() {
    }

    protected SearchItem(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
