package dkc.video.services.filmix.converters;

import android.text.TextUtils;

/**
 * Normalises a quality label of the site or the partner API.
 */
public class QualityConverter {

    /**
     * A bare resolution gets its "p", e.g. "1080" gives "1080p"; other labels are only trimmed.
     * Null or blank gives "".
     */
    public static String convertQuality(String quality) {
        if (TextUtils.isEmpty(quality))
            return "";
        String q = quality.trim();
        if (q.length() > 0 && TextUtils.isDigitsOnly(q))
            return q + "p";
        return q;
    }
}
