/*
 * Builds the list of favorites subsections for one favorites category, with an "all" entry holding
 * the summed count. loadData reads name and count rows from FavoritesDao. It re-registers a
 * content observer on that category's URI so a notification reloads the data. It orders the list
 * so the entry named by the filter comes first. onReset drops the observer.
 */
package com.minovex.fs.loaders;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.minovex.fs.data.app.CategoryCount;
import com.minovex.fs.data.providers.VideoItemsProvider;
import com.minovex.fs.database.FavoritesDao;
import com.minovex.fs.entities.FavCategory;
import com.minovex.fs.errors.AccessDeniedError;
import com.minovex.fs.errors.AuthError;
import com.minovex.fs.errors.NetworkError;
import com.minovex.fs.errors.ParseError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FavCategoryLoader extends RequestLoader<ArrayList<CategoryCount>> {

    FavCategory category;
    private final String filter;

    public FavCategoryLoader(Context context, FavCategory category, String filter) {
        super(context);
        this.category = category;
        // A null or empty filter becomes "all", so by default the total entry is put first.
        this.filter = TextUtils.isEmpty(filter) ? "all" : filter;
    }

    @SuppressWarnings("FieldCanBeLocal")
    final ForceLoadContentObserver observer = new ForceLoadContentObserver();

    @Override
    public ArrayList<CategoryCount> loadData() throws NetworkError, ParseError, AccessDeniedError, AuthError {
        ArrayList<CategoryCount> items = new ArrayList<>();
        int total = 0;
        if (category != null) {
            FavoritesDao db = new FavoritesDao(getContext());
            // Column 0 holds the subsection name and column 1 its count.
            Cursor cursor = db.getSubsectionCounts(category.getKey());
            while (cursor.moveToNext()) {
                int count = cursor.getInt(1);
                total += count;
                items.add(new CategoryCount(cursor.getString(0), count));
            }
            // Unregistering before registering keeps one registration across repeated loads;
            // passing true also catches notifications on URIs below the category URI.
            getContext().getContentResolver().unregisterContentObserver(observer);
            getContext().getContentResolver().registerContentObserver(VideoItemsProvider.categoryUri(category.getKey()), true, observer);
            cursor.close();
        }
        // The "all" entry is added only when there is at least one row, so an empty category gives
        // an empty list.
        if (items.size() > 0)
            items.add(0, new CategoryCount("all", total));

        List<String> allowedTypes = Arrays.asList("all", "films", "serials", "cartoons", "cartoonserials", "tvshow", "anime");
        ArrayList<CategoryCount> result = new ArrayList<>();
        // An entry named by the filter moves to the front; the others stay only if their name is
        // in allowedTypes. For example, filter "serials" with rows films 3 and serials 2 gives
        // serials 2, all 5, films 3.
        for (CategoryCount item : items) {
            if (!TextUtils.isEmpty(filter) && filter.equalsIgnoreCase(item.getName()))
                result.add(0, item);
            else if (allowedTypes.contains(item.getName()))
                result.add(item);
        }
        return result;
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Removing the observer here stops content changes from forcing loads after the loader is
        // reset.
        getContext().getContentResolver().unregisterContentObserver(observer);
    }
}
