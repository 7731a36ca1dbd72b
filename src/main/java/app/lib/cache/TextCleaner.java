package app.lib.cache;

import android.text.Html;
import android.text.TextUtils;

/**
 * Plain text of a short HTML snippet, such as a suggestion's highlighted title.
 */
public class TextCleaner {

    /**
     * Tags are dropped and entities decoded, e.g. "<b>Tom</b> &amp; Jerry" gives "Tom & Jerry".
     * Null or empty text gives "".
     */
    public static String clean(String text) {
        if (TextUtils.isEmpty(text))
            return "";
        return Html.fromHtml(text).toString().trim();
    }
}
