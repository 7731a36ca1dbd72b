package dkc.video.services;

import android.text.TextUtils;

import dkc.video.services.entities.Episode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Season and episode numbers read from the services' texts.
 */
public class NumberParser {
    private static final Pattern NUMBER_PATTERN = Pattern.compile("(\\d+)", Pattern.DOTALL);
    /**
     * "s02e05", "S2 E5", "2x05".
     */
    private static final Pattern SE_PATTERN = Pattern.compile("s(\\d+)\\s*e(\\d+)|(\\d+)x(\\d+)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /**
     * "2 сезон 5 серия", "Сезон 2, Серия 5", "2 season 5 episode".
     */
    private static final Pattern SEASON_PATTERN = Pattern.compile("(?:(\\d+)\\s*(?:сезон|season)|(?:сезон|season)\\s*(\\d+))", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL);
    private static final Pattern EPISODE_PATTERN = Pattern.compile("(?:(\\d+)\\s*(?:серия|серії|серія|эпизод|episode)|(?:серия|серія|эпизод|episode)\\s*(\\d+))", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL);

    /**
     * The first run of digits, e.g. "05" gives 5 and "3-4" gives 3; no digits (or null) give 0.
     */
    public static int parseInt(String text) {
        if (!TextUtils.isEmpty(text)) {
            Matcher m = NUMBER_PATTERN.matcher(text);
            if (m.find()) {
                try {
                    return Integer.parseInt(m.group(1));
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
        }
        return 0;
    }

    /**
     * {season, episode} from texts like "s02e05" or "2 сезон 5 серия"; null when either is
     * missing.
     */
    public static int[] parseSeasonEpisode(String text) {
        if (TextUtils.isEmpty(text)) return null;
        Matcher m = SE_PATTERN.matcher(text);
        if (m.find()) {
            if (m.group(1) != null)
                return new int[]{parseInt(m.group(1)), parseInt(m.group(2))};
            return new int[]{parseInt(m.group(3)), parseInt(m.group(4))};
        }
        Matcher s = SEASON_PATTERN.matcher(text);
        Matcher e = EPISODE_PATTERN.matcher(text);
        if (s.find() && e.find()) {
            return new int[]{parseInt(s.group(1) != null ? s.group(1) : s.group(2)),
                    parseInt(e.group(1) != null ? e.group(1) : e.group(2))};
        }
        return null;
    }

    /**
     * An episode without a number takes it from its title ("5 серия" gives 5).
     */
    public static void prepareEpisode(Episode episode) {
        if (episode != null && episode.getEpisode() <= 0 && !TextUtils.isEmpty(episode.getTitle())) {
            Matcher e = EPISODE_PATTERN.matcher(episode.getTitle());
            if (e.find())
                episode.setEpisode(parseInt(e.group(1) != null ? e.group(1) : e.group(2)));
            else
                episode.setEpisode(parseInt(episode.getTitle()));
        }
    }
}
