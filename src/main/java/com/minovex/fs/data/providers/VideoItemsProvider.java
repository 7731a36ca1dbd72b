/*
 * Exposes watch history, the favorites of one category and parent, and per-category subsection
 * counts as read-only cursors. query maps the URI through URI_MATCHER to code 2, 3 or 4 and reads
 * from WatchHistoryDb or FavoritesDao using the application context. It also attaches a
 * notification URI to the cursor so observers hear of changes. categoryUri and favoritesUri build
 * matching URIs for callers. notifyHistoryChanged fires the history notification and then
 * refreshes history state and recommendation programs. Writes are not supported.
 */
package com.minovex.fs.data.providers;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.minovex.fs.database.FavoritesDao;
import com.minovex.fs.database.WatchHistoryDb;
import com.minovex.fs.tv.recommendations.RecommendationSyncHelper;
import com.minovex.fs.util.AppSettings;
import com.minovex.fs.util.HistoryUtils;

import java.util.List;

public class VideoItemsProvider extends ContentProvider {

    public static Uri HISTORY_URI = Uri.parse("content://dkc.video.beta_vbox.VideoItemsProvider/history");
    /**
     * Codes 2, 3 and 4 are the cases handled in query; any other path gives NO_MATCH and a null
     * cursor.
     */
    private static final UriMatcher URI_MATCHER;
    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI("dkc.video.beta_vbox.VideoItemsProvider", "history", 2);
        // Both wildcards must be filled, so a path with only favorites and one segment does not
        // match.
        URI_MATCHER.addURI("dkc.video.beta_vbox.VideoItemsProvider", "favorites/*/*", 3);
        URI_MATCHER.addURI("dkc.video.beta_vbox.VideoItemsProvider", "categories/*", 4);
    }

    /**
     * Builds the URI matched by code 4; FavCategoryLoader observes it with descendants, so a
     * change notified here reloads its counts.
     */
    public static Uri categoryUri(String category) {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority("dkc.video.beta_vbox.VideoItemsProvider")
                .appendPath("categories")
                .appendPath(category)
                .build();
    }

    public static Uri favoritesUri(String category, String parent) {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority("dkc.video.beta_vbox.VideoItemsProvider")
                .appendPath("favorites")
                .appendPath(category)
                .appendPath(parent)
                .build();
    }

    /**
     * A null context makes this a no-op. Otherwise observers of HISTORY_URI are notified first,
     * then the history helper and the history recommendation channel are updated.
     */
    public static void notifyHistoryChanged(Context context) {
        if (context != null) {
            context.getContentResolver().notifyChange(HISTORY_URI, null);
            HistoryUtils.onHistoryChanged(context);
            RecommendationSyncHelper.syncChannelPrograms(context, "HISTORY_CHANNEL_PROVIDER");
        }
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final int matchedCode = URI_MATCHER.match(uri);
        Context context = getContext();
        // The application context is used so the DAOs created below do not hold a shorter-lived
        // context.
        if (context != null) context = context.getApplicationContext();
        if (context == null) return null;
        Cursor result = null;
        try {
            switch (matchedCode) {
                case UriMatcher.NO_MATCH:
                    return null;
                case 2: //History
                    result = new WatchHistoryDb(context).getStartedItems();
                    break;
                case 3: //Favorites
                    List<String> segments = uri.getPathSegments();
                    String category = segments.get(segments.size() - 2);
                    String parent = uri.getLastPathSegment();
                    result = new FavoritesDao(context).getFavoritesCursor(category, parent, AppSettings.getFavsSortOrder(context), false);
                    if (result != null)
                        result.setNotificationUri(context.getContentResolver(), favoritesUri(category, ""));
                    break;
                case 4: //Categories
                    String categoryId = uri.getLastPathSegment();
                    result = new FavoritesDao(context).getSubsectionCounts(categoryId);
                    if (result != null)
                        result.setNotificationUri(context.getContentResolver(), categoryUri(categoryId));
            }
            // Every non-null cursor is also tied to the exact URI that was queried.
            if (result != null)
                result.setNotificationUri(context.getContentResolver(), uri);
        } catch (Exception e) {
            // Failures are logged; the returned cursor is null when the DAO call itself threw.
            timber.log.Timber.e(e);
        }
        return result;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
