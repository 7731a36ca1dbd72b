/*
 * Holds one entry of a player's nested playlist, where an entry either points at a file or holds
 * child entries. Season and episode numbers are parsed from the title, or from the comment when
 * the title is empty, either as a bare number or as a keyword followed by whitespace and digits.
 * An entry where nothing matches gets 0.
 */
package dkc.video.services.playerjs;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PJFolder implements Serializable {
    public String title;
    public String comment;
    public String id;
    public String poster;
    public String subtitle;
    public String file;
    public List<PJFolder> folder;

    /**
     * Group 1 is the keyword and group 2 the number; case is ignored, and whitespace must separate
     * the keyword from the digits, so "Серия5" does not match.
     */
    private static Pattern numPattern = Pattern.compile("(сезон|Серия|серия|Сезон|Серія|серія|Эпизод|эпизод)\\s+(\\d+)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /**
     * A non-empty title is used even when it holds no number; the comment is then not consulted
     * and 0 is returned.
     */
    public int getEpisodeNum() {
        if (!TextUtils.isEmpty(title))
            return getEpisodeNum(title);
        else if (!TextUtils.isEmpty(comment))
            return getEpisodeNum(comment);
        return 0;
    }

    public int getSeasonNum() {
        if (!TextUtils.isEmpty(title))
            return getSeasonNum(title);
        else if (!TextUtils.isEmpty(comment))
            return getSeasonNum(comment);
        return 0;
    }

    public static int getEpisodeNum(final String number) {
        if (!TextUtils.isEmpty(number)) {
            // A string made only of digits is returned as its value, so "3" counts as episode 3
            // here just as it counts as season 3 in getSeasonNum.
            if (TextUtils.isDigitsOnly(number))
                return Integer.parseInt(number);
            final Matcher matcher = numPattern.matcher(number);
            // Scans every match and returns the first whose keyword is an episode keyword,
            // skipping season matches; "Сезон 2 Серия 5" gives 5.
            while (matcher.find()) {
                if ("серия".equalsIgnoreCase(matcher.group(1)) || "серія".equalsIgnoreCase(matcher.group(1)) || "эпизод".equalsIgnoreCase(matcher.group(1)))
                    return Integer.parseInt(matcher.group(2));
            }
        }
        return 0;
    }

    public static int getSeasonNum(final String number) {
        if (!TextUtils.isEmpty(number)) {
            if (TextUtils.isDigitsOnly(number))
                return Integer.parseInt(number);
            final Matcher matcher = numPattern.matcher(number);
            while (matcher.find()) {
                // Only the season keyword counts here, so "Сезон 2 Серия 5" gives 2, and a string
                // with only an episode keyword gives 0.
                if ("сезон".equalsIgnoreCase(matcher.group(1)))
                    return Integer.parseInt(matcher.group(2));
            }
        }
        return 0;
    }
}
