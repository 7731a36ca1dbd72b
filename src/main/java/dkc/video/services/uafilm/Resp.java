/*
 * Holds a response carrying player HTML, a selectors string and a success flag. getPlayerUrl
 * returns the src value of the first iframe tag found in that HTML, or an empty string when there
 * is no HTML or no match.
 */
package dkc.video.services.uafilm;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Resp implements Serializable {
    public String player;
    public String selectors;
    public boolean success;

    private static Pattern urlPattern = Pattern.compile("iframe[^>]+src=\\\"([^\\\"]+)",
            Pattern.DOTALL);

    public String getPlayerUrl() {
        if (!TextUtils.isEmpty(player)) {
            Matcher matcher = urlPattern.matcher(player);
            if (matcher.find())
                return matcher.group(1);
        }
        return "";
    }
}
