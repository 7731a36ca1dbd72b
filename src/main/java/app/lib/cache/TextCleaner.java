package app.lib.cache;

import android.text.TextUtils;

import com.minovex.fs.util.CommonUtils;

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
        return CommonUtils.fromHtml(text).toString().trim();
    }
}
