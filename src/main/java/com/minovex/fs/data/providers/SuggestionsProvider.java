/*
 * Serves search suggestions through the SearchManager suggestion contract. query runs a film
 * suggestion lookup for the text in selectionArgs[0] and copies each result into a MatrixCursor
 * laid out by SUGGESTION_COLUMNS. On KitKat and later, when the caller is another package, the
 * thread's StrictMode policy is relaxed and rows are built in extended mode. Extended mode picks
 * the matching alternate title, adds the year and fetches a runtime with a second blocking call.
 * Insert, update and delete change nothing and return zero or null.
 */
package com.minovex.fs.data.providers;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.provider.BaseColumns;

import com.minovex.fs.data.app.Suggestion;
import com.minovex.fs.film.FilmLookup;
import com.minovex.fs.source.FilmsLoader;
import com.minovex.fs.util.CommonUtils;

import dkc.video.services.ServiceUtils;

import java.util.ArrayList;

public class SuggestionsProvider extends ContentProvider {

    /**
     * Column order is fixed: buildRow returns its values in exactly this order, so adding or
     * moving a column here needs the same change there.
     */
    private static final String[] SUGGESTION_COLUMNS = {
            BaseColumns._ID,
            SearchManager.SUGGEST_COLUMN_TEXT_1,
            SearchManager.SUGGEST_COLUMN_TEXT_2,
            SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE,
            SearchManager.SUGGEST_COLUMN_CONTENT_TYPE,
            SearchManager.SUGGEST_COLUMN_PRODUCTION_YEAR,
            SearchManager.SUGGEST_COLUMN_DURATION,
            SearchManager.SUGGEST_COLUMN_INTENT_DATA,
            SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA,
            SearchManager.SUGGEST_COLUMN_INTENT_ACTION,
            SearchManager.SUGGEST_COLUMN_SHORTCUT_ID
    };

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {

        MatrixCursor cursor = new MatrixCursor(SUGGESTION_COLUMNS);
        // Stays false below API 19, where getCallingPackage is not called; when true it both
        // relaxes StrictMode and switches buildRow to extended mode.
        boolean lax = false;
        //отключаем strict-mode для внешних вызовов
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            lax = !"dkc.video.beta_vbox".equalsIgnoreCase(getCallingPackage());

        String query = selectionArgs[0];
        // Blank text gives a null cursor rather than an empty one, so no suggestion list is shown.
        if (query == null || query.length() == 0) return null;
        // Relaxed before any lookup runs, because both the suggestion lookup and the runtime
        // lookups in buildRow block the calling thread.
        if (lax) StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
        try {
            // blockingFirst waits for the first emitted list; if the stream ends without one, the
            // empty default list is used.
            ArrayList<Suggestion> items = new FilmsLoader(getContext()).getSuggestions(query).blockingFirst(new ArrayList<Suggestion>());
            if (items != null && items.size() > 0)
                for (Suggestion item : items) {
                    cursor.addRow(buildRow(item, query, lax));
                }
        } catch (Exception e) {
            // A failure is only logged; rows added before it stay in the returned cursor.
            timber.log.Timber.e(e);
        }
        return cursor;
    }

    /**
     * Builds one row in SUGGESTION_COLUMNS order. In extended mode it splits the normalized full
     * name on "/" and takes the first part that matches the query as the title; with year 1999 and
     * subtitle "Drama" the subtitle becomes "1999 / Drama", but stays as it is if it already
     * contains "1999".
     */
    private Object[] buildRow(Suggestion item, String query, boolean extended) {
        String title = item.getName() != null ? item.getName() : "";
        String author = item.getSubtitle() != null ? item.getSubtitle() : "";
        String source = "LSRC_SRCH";
        boolean found = false;
        if (extended) {
            String fullName = ServiceUtils.normalizeTitle(item.getFullName());
            String [] names = fullName.split("/");
            for (String name: names)
                if (ServiceUtils.titleMatches(name, null, query)) {
                    title = name.trim();
                    String year = Integer.toString(item.getFirstYear());
                    if (!author.contains(year))
                        author = year + " / " + author;
                    found = true;
                    break;
                }
        }
        Context context = getContext();
        // Only a matched title triggers the runtime lookup. A result of 0, which is also the
        // default when nothing is emitted, leaves the item's duration as it was, and the extra
        // data switches to "LSRC_DL".
        if (found) {
            int duration = FilmLookup.loadRuntime(context, item).blockingFirst(0);
            if (duration > 0)
                item.setDuration(Integer.toString(duration));
            source = "LSRC_DL";
        }

        // Intent data carries the item URL and extra data the source tag, so a click fires
        // ACTION_VIEW on that URL; the duration string goes through
        // CommonUtils.parseDurationMillis.
        return new Object[] {
                item.getId(),                                     // _id
                title,                                            // text1
                author,                                           // text2
                item.getPoster(),                                 // icon
                "video/*",                                        // content type
                item.getFirstYear(),                              // production year
                CommonUtils.parseDurationMillis(item.getDuration()),// duration
                item.getUrl(),                                    // intent_data (included when clicking on item)
                source,                                           // intent_extra_data
                Intent.ACTION_VIEW,                               // action_intent
                SearchManager.SUGGEST_NEVER_MAKE_SHORTCUT        // shortcut
        };
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports the suggestion MIME type, whatever its path.
        return SearchManager.SUGGEST_MIME_TYPE;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }
}
