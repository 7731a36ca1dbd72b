/*
 * Models a playlist as seasons that each hold episodes. An episode's season and episode numbers
 * are read from its free-text comment first, then from the season and serieId fields. Stream lists
 * come from handing the episode's file string to FXStreamParser.
 */
package dkc.video.services.filmix;

import android.text.TextUtils;

import dkc.video.services.entities.VideoStream;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FXPlaylist implements Serializable {

    public ArrayList<FXSeason> playlist;

    public static class FXSeason implements Serializable {
        public String comment;
        public ArrayList<FXEpisode> playlist;
    }

    public static class FXEpisode implements Serializable {
        public String comment;
        public String season;
        public String serieId;
        public String file;
        public String folderId;

        /**
         * Captures a season or episode keyword (group 1), whitespace, then a digit run (group 2).
         * Both methods below scan every match and keep only the keyword they need.
         */
        private static Pattern numPattern = Pattern.compile("(сезон|Серия|серия|Сезон)\\s+(\\d+)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

        /**
         * Returns the number after the first episode keyword in comment, so "Сезон 2 Серия 5"
         * gives 5 after skipping the season match. Otherwise returns serieId parsed as an int, or
         * 0 when serieId is empty or not numeric.
         */
        public int getEpisodeNum() {
            if (!TextUtils.isEmpty(comment)) {
                Matcher matcher = numPattern.matcher(comment);
                while (matcher.find()) {
                    if ("серия".equalsIgnoreCase(matcher.group(1))) {
                        int num = Integer.parseInt(matcher.group(2));
                        return num;
                    }
                }
            }
            if (!TextUtils.isEmpty(serieId)) {
                try {
                    int num = Integer.parseInt(serieId);
                    return num;
                } catch (NumberFormatException ne) {
                    return 0;
                }
            } else
                return 0;
        }

        /**
         * Works like getEpisodeNum but looks for the season keyword, then falls back to the season
         * field and then to 0.
         */
        public int getSeasonNum() {
            if (!TextUtils.isEmpty(comment)) {
                Matcher matcher = numPattern.matcher(comment);
                while (matcher.find()) {
                    if ("сезон".equalsIgnoreCase(matcher.group(1))) {
                        int num = Integer.parseInt(matcher.group(2));
                        return num;
                    }
                }
            }
            if (!TextUtils.isEmpty(season)) {
                try {
                    int num = Integer.parseInt(season);
                    return num;
                } catch (NumberFormatException ne) {
                    return 0;
                }
            } else
                return 0;
        }

        public List<VideoStream> getStreams(){
            return FXStreamParser.parse(file);
        }
    }
}
