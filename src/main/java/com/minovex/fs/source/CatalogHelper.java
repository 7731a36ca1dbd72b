/*
 * Chooses which catalog, 1 or 2, drives the app and maps that choice to a catalog fragment, a
 * category set and a name. getCatalogId reads the stored choice, falls back to the app_def_cat
 * setting, then corrects it against the categories AppSettings reports as present.
 * getCatalogProvider and getCategories recompute that id on every call rather than caching it.
 */
package com.minovex.fs.source;

import android.content.Context;
import android.text.TextUtils;

import com.minovex.fs.entities.RXCategory;
import com.minovex.fs.ui.fragments.BaseCatalogFragment;
import com.minovex.fs.ui.fragments.FilmFilterFragment;
import com.minovex.fs.ui.fragments.FxFilmsFragment;
import com.minovex.fs.util.AppSettings;
import com.minovex.fs.util.CategoryUtils;
import com.peldavel.conf.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class CatalogHelper {

    public static int getCatalogId(Context context) {
        String s = AppConfig.getString(context, "default_catalog", "");
        // An empty stored value defers to getDefaultCatalogSetting, so with app_def_cat unset its
        // default "f" gives 2.
        int i = TextUtils.isEmpty(s) ? getDefaultCatalogSetting(context) : Integer.parseInt(s);
        // Swaps 1 and 2 when only the other one's category exists, e.g. a stored 1 with no HD
        // category but a film category becomes 2.
        if (i == 1 && !AppSettings.hasHdCategory(context) && AppSettings.hasFilmCategory(context))
            i = 2;
        if (i == 2 && !AppSettings.hasFilmCategory(context) && AppSettings.hasHdCategory(context)) {
            i = 1;
        }
        // fall back to the first available catalog
        List<Integer> catalogs = getAvailableCatalogs(context);
        // With a stored 3 and only the film category present the list is [2], so 2 is returned; an
        // empty list leaves the id as it was.
        if (!catalogs.contains(i) && catalogs.size() > 0) {
            i = catalogs.get(0);
        }
        return i;
    }

    public static BaseCatalogFragment getCatalogProvider(Context context) {
        int catalogId = getCatalogId(context);
        // Ids other than 1 and 2 give null, so callers must handle a missing fragment.
        return catalogId == 2
                ? new FxFilmsFragment()
                : catalogId == 1 ? new FilmFilterFragment() : null;
    }

    public static List<Integer> getAvailableCatalogs(Context context) {
        ArrayList<Integer> ct = new ArrayList<>();
        // Order matters: when both categories exist, 2 is first and becomes the fallback in
        // getCatalogId.
        if (AppSettings.hasFilmCategory(context)) ct.add(2);
        if (AppSettings.hasHdCategory(context)) ct.add(1);
        return ct;
    }

    public static RXCategory[] getCategories(Context context) {
        int catalogId = getCatalogId(context);
        // Any other id, such as 0 or 3, gets the bookmark categories.
        return catalogId == 1
                ? CategoryUtils.getSimpleCategories(context)
                : (catalogId == 2 ? CategoryUtils.getMainCategories(context) : CategoryUtils.getBookmarkCategories(context));
    }

    public static int getDefaultCatalogSetting(Context context) {
        String s = AppConfig.getString(context, "app_def_cat", "f");
        if ("h".equalsIgnoreCase(s)) return 1;
        if ("f".equalsIgnoreCase(s)) return 2;
        if ("t".equalsIgnoreCase(s)) return 3;
        return 0;
    }

    public static void setDefaultCatalog(Context context, Integer cat) {
        AppConfig.putString(context, "default_catalog", Integer.toString(cat));
    }

    public static String getCatalogName(int catalogId) {
        if (catalogId == 2) return "filmix";
        if (catalogId == 1) return "rezka";
        return "";
    }
}
