/*
 * Builds the app's category lists and classifies categories and content URLs. getMainCategories
 * and getSimpleCategories assemble fixed RXCategory arrays with localized titles and icons, drop
 * anime when AppSettings says so, and append the two entries from getBookmarkCategories.
 * getVisibleCategories then filters a Category array against the stored visibility preference,
 * keeping ids 9 and 10 regardless of it, and sorts the result by order. getCategoryTitle maps a
 * slug to a localized title, and the URL predicates test substrings of an address to decide
 * whether it is a serial, cartoon or TV-show page. All methods are static and keep no state.
 */
package com.minovex.fs.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import com.minovex.fs.entities.Category;
import com.minovex.fs.entities.FavCategory;
import com.minovex.fs.entities.RXCategory;

import dkc.video.beta_vbox.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class CategoryUtils {

    /**
     * Linear scan that returns the first element whose id matches, so with duplicate ids the
     * earliest one wins; a null array or no match gives null.
     */
    public static Category findCategoryById(int id, Category[] list) {
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                if (list[i].getId() == id)
                    return list[i];
            }
        }
        return null;
    }

    /**
     * Slugs are compared case-insensitively, and several aliases share one title: "show" and
     * "tvshow" both give the TV-show string. A null or unrecognized slug falls through to the
     * literal "NA", because equalsIgnoreCase on a literal returns false for null.
     */
    public static String getCategoryTitle(Context context, String category) {
        if ("films".equalsIgnoreCase(category) || "filmy".equalsIgnoreCase(category))
            return context.getString(R.string.category_films);
        else if ("serials".equalsIgnoreCase(category) || "serialy".equalsIgnoreCase(category))
            return context.getString(R.string.category_serials);
        else if ("cartoons".equalsIgnoreCase(category))
            return context.getString(R.string.category_cartoons);
        else if ("cartoonserials".equalsIgnoreCase(category))
            return context.getString(R.string.category_cartoonserials);
        else if ("tvshow".equalsIgnoreCase(category))
            return context.getString(R.string.category_tvshow);
        else if ("show".equalsIgnoreCase(category))
            return context.getString(R.string.category_tvshow);
        else if ("animation".equalsIgnoreCase(category) || "anime".equalsIgnoreCase(category))
            return context.getString(R.string.category_anime);
        else if ("all".equalsIgnoreCase(category))
            return context.getString(R.string.category_all);
        else
            return "NA";
    }

    /**
     * Returns the bookmark lists with fixed ids 1, 3, 4 and 5, each with a localized title and a
     * key string, in that order.
     */
    public static FavCategory[] getFavoriteCategories(Context context) {
        ArrayList<FavCategory> categories = new ArrayList<>();
        categories.add(new FavCategory(1, context.getString(R.string.fav_inprocess), "inprocess"));
        categories.add(new FavCategory(3, context.getString(R.string.fav_favorites), "favorites"));
        categories.add(new FavCategory(4, context.getString(R.string.fav_forlater), "forlater"));
        categories.add(new FavCategory(5, context.getString(R.string.fav_finished), "finished"));
        return categories.toArray(new FavCategory[categories.size()]);
    }

    /**
     * Delegates to AppSettings, so the default category is whatever id the default-screen setting
     * holds.
     */
    public static int getDefaultCategoryId(Context context) {
        return AppSettings.getDefaultScreen(context);
    }

    /**
     * The entry order here is the display order. Passing categories.size() as the second argument
     * gives each entry its position at insertion: now-watching 0, popular 1, new 2, and so on.
     */
    public static RXCategory[] getMainCategories(Context context) {
        ArrayList<RXCategory> categories = new ArrayList<>();
        categories.add(new RXCategory(8, categories.size(), context.getString(R.string.category_now_watching), R.drawable.ic_now_watching));
        categories.add(new RXCategory(0, categories.size(), context.getString(R.string.category_popular), R.drawable.ic_popular));
        categories.add(new RXCategory(7, categories.size(), context.getString(R.string.category_new), R.drawable.ic_new));
        categories.add(new RXCategory(1, categories.size(), context.getString(R.string.category_films), R.drawable.ic_movies, "filmy"));
        categories.add(new RXCategory(2, categories.size(), context.getString(R.string.category_serials), R.drawable.ic_series, "serials"));
        categories.add(new RXCategory(3, categories.size(), context.getString(R.string.category_cartoons), R.drawable.ic_cartoons, "multfilms"));
        categories.add(new RXCategory(4, categories.size(), context.getString(R.string.category_cartoonserials), R.drawable.ic_cartoonseries, "multserialy"));
        categories.add(new RXCategory(5, categories.size(), context.getString(R.string.category_tvshow), R.drawable.ic_tv, "tvshow"));
        // Anime is added only when it is not hidden, so its position (8) and the length of the
        // array depend on that setting.
        if (!AppSettings.isHideAnime(context))
            categories.add(new RXCategory(82, categories.size(), context.getString(R.string.category_anime), R.drawable.ic_anime, "animation"));
        // The bookmark entries come from a separate list, so their position arguments restart at 0
        // and 1 instead of continuing after the content categories.
        categories.addAll(Arrays.asList(getBookmarkCategories(context)));
        return categories.toArray(new RXCategory[categories.size()]);
    }

    /**
     * Bookmarks (id 10) come before history (id 9); both carry no slug, unlike the content
     * categories.
     */
    public static RXCategory[] getBookmarkCategories(Context context) {
        ArrayList<RXCategory> categories = new ArrayList<>();
        categories.add(new RXCategory(10, categories.size(), context.getString(R.string.category_bookmarks), R.drawable.ic_bookmark_24dp));
        categories.add(new RXCategory(9, categories.size(), context.getString(R.string.category_history), R.drawable.ic_history));

        return categories.toArray(new RXCategory[categories.size()]);
    }

    /**
     * A shorter variant of getMainCategories without popular (0) and cartoon serials (4), and with
     * different slugs such as "films", "series" and "show". Anime is conditional and bookmarks are
     * appended in the same way.
     */
    public static RXCategory[] getSimpleCategories(Context context) {
        ArrayList<RXCategory> categories = new ArrayList<>();
        categories.add(new RXCategory(8, categories.size(), context.getString(R.string.category_now_watching), R.drawable.ic_now_watching));
        categories.add(new RXCategory(7, categories.size(), context.getString(R.string.category_new), R.drawable.ic_new));
        categories.add(new RXCategory(1, categories.size(), context.getString(R.string.category_films), R.drawable.ic_movies, "films"));
        categories.add(new RXCategory(2, categories.size(), context.getString(R.string.category_serials), R.drawable.ic_series, "series"));
        categories.add(new RXCategory(3, categories.size(), context.getString(R.string.category_cartoons), R.drawable.ic_cartoons, "cartoons"));
        categories.add(new RXCategory(5, categories.size(), context.getString(R.string.category_tvshow), R.drawable.ic_tv, "show"));
        if (!AppSettings.isHideAnime(context))
            categories.add(new RXCategory(82, categories.size(), context.getString(R.string.category_anime), R.drawable.ic_anime, "animation"));
        categories.addAll(Arrays.asList(getBookmarkCategories(context)));
        return categories.toArray(new RXCategory[categories.size()]);
    }

    /**
     * Visibility is kept as a string set of category ids under "pref_visible_categories". When
     * nothing is stored yet, the default array resource is used instead. allCategories must be
     * non-null because it is iterated directly.
     */
    public static ArrayList<Category> getVisibleCategories(Context context, Category[] allCategories) {
        ArrayList<Category> result = new ArrayList<>();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> set = prefs.getStringSet("pref_visible_categories", null);
        String[] visibleCategories = set != null ? set.toArray(new String[set.size()]) : null;
        if (visibleCategories == null)
            visibleCategories = context.getResources().getStringArray(R.array.def_visible_categories);
        List<String> visibleSet = new ArrayList<>(Arrays.asList(visibleCategories));
        for (Category category : allCategories) {
            // isSpecialCategory is true for 9, 10 and 911, and 911 is excluded here, so only
            // history and bookmarks bypass the preference. A stored set that is present but empty
            // therefore still yields those two.
            if (CategoryUtils.isSpecialCategory(category) && category.getId() != 0 && category.getId() != 911)
                /*Избранное отображаем всегда*/
                result.add(category);
            else if (visibleSet.contains(String.valueOf(category.getId())))
                result.add(category);
        }

        // Sorts ascending by getOrder, so the display order comes from each category's order value
        // and not from the preference set or the input array.
        Collections.sort(result, new Comparator<Category>() {
            @Override
            public int compare(Category category, Category t1) {
                return category.getOrder() - t1.getOrder();
            }
        });

        return result;
    }

    /**
     * Plain substring tests on the whole URL, so a match anywhere in the path or query counts;
     * empty or null input is false.
     */
    public static boolean isCartoonUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.contains("cartoons/") || url.contains("multfilmy/") | url.contains("multfilms/") || url.contains("subsection=cartoons"));
    }

    public static boolean isCartoonSerialUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.contains("cartoonserials/") || url.contains("multserialy/") || url.contains("subsection=cartoonserials"));
    }

    /**
     * Because "serials/" is a substring of "cartoonserials/", a cartoon-serial URL also passes
     * this test, and isAnySerialUrl relies only on the union of both.
     */
    public static boolean isSerialUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.contains("serials/") || url.contains("series/") || url.contains("serialy/") || url.contains("subsection=serials"));
    }

    public static boolean isAnySerialUrl(String url) {
        return isCartoonSerialUrl(url) || isSerialUrl(url);
    }

    /**
     * Only ids 10, 9 and 911 count; null is false. This set differs from isSpecialCategoryId,
     * which works on raw ids.
     */
    public static boolean isSpecialCategory(Category category) {
        if (category != null) {
            if (category.getId() == 10)
                return true;
            if (category.getId() == 911)
                return true;
            if (category.getId() == 9)
                return true;
        }
        return false;
    }

    /**
     * A URL is a section page when it is a TV-show page or any kind of serial page; plain film or
     * cartoon URLs are not.
     */
    public static boolean isSectionUrl(String url) {
        return !TextUtils.isEmpty(url) &&
                (
                        isTvShowUrl(url)
                                ||
                                isAnySerialUrl(url)
                );
    }

    public static boolean isTvShowUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.contains("show/") || url.contains("subsection=tvshow") || url.contains("telecasts/"));
    }

    /**
     * True for any negative id and for 0, 7, 8, 9, 10, 700 and 701; ids 911 and 82 are not
     * included.
     */
    public static boolean isSpecialCategoryId(int id) {
        return id < 0 || id == 0 || id == 8 || id == 7 || id == 10 || id == 9 ||
                id == 700 || id == 701;
    }
}
