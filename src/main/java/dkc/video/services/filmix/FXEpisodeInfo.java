package dkc.video.services.filmix;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One entry of the episode dates: its episode label, its date (d) and its scheduled date (sd).
 */
public class FXEpisodeInfo implements Serializable {
    private static Pattern numPattern = Pattern.compile("(\\d+)");

    public String e;
    public String d;
    public String sd;

    /**
     * The first number of the episode label, e.g. "5 серия" gives 5; 0 when there is none.
     */
    public int getEpisodeNum() {
        if (!TextUtils.isEmpty(e)) {
            Matcher m = numPattern.matcher(e);
            if (m.find()) {
                try {
                    return Integer.parseInt(m.group(1));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return 0;
    }
}
