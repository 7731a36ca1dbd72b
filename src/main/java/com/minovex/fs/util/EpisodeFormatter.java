package com.minovex.fs.util;

import android.text.TextUtils;

import dkc.video.services.entities.Episode;
import dkc.video.services.entities.FilmWithRefs;
import dkc.video.services.entities.ShowStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Episode numbers as text ("s1e2") and back, and episode lines for lists.
 */
public class EpisodeFormatter {
    private static final Pattern NUMBER = Pattern.compile("\\d+");

    public static String toEpNum(Episode episode) {
        return String.format(Locale.US, "s%de%d", episode.getSeason(), episode.getEpisode());
    }

    /**
     * The numbers found in the text, in order: "s1e2" gives {1, 2}. Null for empty text.
     */
    public static int[] parseEpNum(String epNum) {
        if (TextUtils.isEmpty(epNum)) return null;
        List<Integer> numbers = new ArrayList<>();
        Matcher m = NUMBER.matcher(epNum);
        while (m.find()) {
            try {
                numbers.add(Integer.parseInt(m.group()));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        int[] result = new int[numbers.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = numbers.get(i);
        return result;
    }

    public static String format(Episode episode) {
        String text = String.format(Locale.US, "S%02dE%02d", episode.getSeason(), episode.getEpisode());
        String title = formatSubtitle(episode);
        return TextUtils.isEmpty(title) ? text : text + " " + title;
    }

    public static String formatSubtitle(Episode episode) {
        if (!TextUtils.isEmpty(episode.getTitle()))
            return episode.getTitle();
        return TextUtils.isEmpty(episode.getSubtitle()) ? "" : episode.getSubtitle();
    }

    /**
     * A status naming the last season and episode ("s3e10", "3:10") becomes the film's show status;
     * any other text leaves it as it is.
     */
    public static void applyStatus(FilmWithRefs film, String status) {
        int[] sn = parseEpNum(status);
        if (film != null && sn != null && sn.length > 1)
            film.setShowStatus(new ShowStatus(sn[0], sn[1]));
    }
}
