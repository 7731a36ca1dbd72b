/*
 * Reads the films layout preference on every call, with fl_grid as the default. From it, the class
 * derives the item width, the item layout resource and two layout flags. Nothing is cached, so a
 * changed preference takes effect at the next call.
 */
package com.minovex.fs.util;

import android.content.Context;

import com.peldavel.conf.AppConfig;
import dkc.video.beta_vbox.R;

public class ListLayoutUtils {

    public static int getGridItemWidth(Context context) {
        String layout = AppConfig.getString(context, "prefsFilmsLayout", "fl_grid");
        // Only fl_list uses the list width. Every other value, including unknown ones, uses the
        // grid width.
        return context.getResources().getDimensionPixelSize("fl_list".equals(layout) ? R.dimen.listItemWidth : R.dimen.gridItemWidth);
    }

    public static int getLayoutResId(Context context) {
        String layout = AppConfig.getString(context, "prefsFilmsLayout", "fl_grid");
        int resId;
        // Unknown values fall back to the plain grid item layout, just as fl_grid does.
        if ("fl_list".equals(layout))
            resId = R.layout.grid_item_details;
        else if ("fl_poster".equals(layout))
            resId = R.layout.grid_item_poster;
        else if ("fl_grid_1".equals(layout))
            resId = R.layout.grid_item_sl;
        else
            resId = R.layout.grid_item;
        return resId;
    }

    public static boolean isListLayout(Context context) {
        String layout = AppConfig.getString(context, "prefsFilmsLayout", "fl_grid");
        // Unlike the other checks, this comparison ignores case.
        return "fl_list".equalsIgnoreCase(layout);
    }

    public static boolean isWideLayout(Context context) {
        String layout = AppConfig.getString(context, "prefsFilmsLayout", "fl_grid");
        // && binds tighter than ||, so fl_list is always wide. Grid layouts are wide only when
        // poster ratings are shown, and fl_poster never is.
        return "fl_list".equals(layout) ||
               // i.e. layouts: fl_grid, fl_grid_1
               layout.startsWith("fl_grid") &&
               AppSettings.isPosterShowRating(context);
    }
}
