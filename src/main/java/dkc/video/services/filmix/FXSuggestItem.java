/*
 * Serializable holder for one suggestion entry whose getters expose the public fields, cleaning
 * text through TextCleaner.
 */
package dkc.video.services.filmix;

import android.text.TextUtils;

import app.lib.cache.TextCleaner;

import java.io.Serializable;

public class FXSuggestItem implements Serializable {
    public String id;
    public String link;
    public String poster;
    public String title;
    public String original_name;
    public String categories;
    public String year;
    public String last_serie;

    /**
     * Returns the link field, not id.
     */
    public String getFilmId() {
        return link;
    }

    public String getPoster() {
        return poster;
    }

    public String getSubTitle() {
        return TextCleaner.clean(categories);
    }

    /**
     * Joins both names when an original name exists, e.g. title A and original_name B give "A /
     * B"; otherwise returns only the cleaned title.
     */
    public String getTitle() {
        if (!TextUtils.isEmpty(original_name))
            return TextCleaner.clean(title) +  " / " + TextCleaner.clean(original_name);
        return TextCleaner.clean(title);
    }

    public String getYears() {
        return year;
    }
}
