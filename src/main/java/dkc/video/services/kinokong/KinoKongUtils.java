package dkc.video.services.kinokong;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KinoKongUtils {
    private static final Pattern numberPattern = Pattern.compile("(\\d+)");

    /**
     * The first run of digits in the text, e.g. "2 сезон" gives 2; -1 when there is none.
     */
    public static int parseNumber(String text) {
        if (!TextUtils.isEmpty(text)) {
            Matcher m = numberPattern.matcher(text);
            if (m.find()) {
                try {
                    return Integer.parseInt(m.group(1));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return -1;
    }
}
