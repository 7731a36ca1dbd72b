/*
 * Scrapes a season-by-season episode schedule from an HTML page. convert keeps the lines from one
 * containing a border-tb class up to a banner or right-block marker, joined without newlines.
 * parseSchedule then finds the season headings, reads each heading's "Сезон N" number and turns
 * sibling rows into episodes through parseEpisode. Schedule, seasons and episodes all get source
 * id 15, and read failures or a page without the block give null.
 */
package dkc.video.services.kp.converters;

import android.text.TextUtils;

import dkc.video.services.entities.ShowSchedule;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import retrofit2.Converter;

public class ShowScheduleConverter implements Converter<ResponseBody, ShowSchedule> {

    /**
     * Captures the first digit run after the season word, e.g. "Сезон 3" gives 3; the episode
     * pattern works the same way.
     */
    private static Pattern seasonPattern = Pattern.compile("Сезон\\s+(\\d+)",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private static Pattern episodePattern = Pattern.compile("Эпизод\\s+(\\d+)",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private static Pattern lastWatchedPattern = Pattern.compile("(\\d{4}),",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /**
     * Parses a day, a full Russian month name and a four-digit year. The instance is static and
     * shared by every converter.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy", new Locale("ru", "RU"));

    /**
     * Turns no-break spaces into plain spaces and trims; null or empty input is returned as is.
     */
    private static String cleanText(String text) {
        if (!TextUtils.isEmpty(text))
            return text.replace('\u00A0', ' ').trim();
        return text;
    }

    private ShowSchedule parseSchedule(String content) {
        ShowSchedule result = new ShowSchedule();
        result.setSourceId(15);
        Elements seasonRows = org.jsoup.Jsoup.parse(content)
                .select("td[colspan=2].news h1.moviename-big");
        for (Element seasonRow : seasonRows) {
            Matcher matcher = seasonPattern.matcher(seasonRow.text());
            if (matcher.find()) {
                ShowSchedule.Season season = new ShowSchedule.Season();
                season.setSourceId(15);
                season.setSeason(Integer.parseInt(matcher.group(1)));
                // Episode rows are every sibling, before and after, of the heading's grandparent
                // element.
                Elements episodeRows = seasonRow.parent()
                        .parent().siblingElements();
                for (Element episodeRow : episodeRows) {
                    ShowSchedule.Episode episode = parseEpisode(episodeRow, season.getSeason());
                    if (episode != null)
                        season.add(episode);
                }
                // A season with no parsed episodes is dropped.
                if (season.size() > 0)
                    result.add(season);
            }
        }
        return result;
    }

    private ShowSchedule.Episode parseEpisode(Element episodeRow, int season) {
        // Only rows with exactly two child cells are accepted. The first holds the episode number
        // and titles, the second the air date.
        if (episodeRow == null || episodeRow.children().size() != 2)
            return null;
        Element episodeCell = episodeRow.children().get(0);
        // The first span in the first cell must match "Эпизод N", or the row gives null.
        Element num = episodeCell.select("span").first();
        if (num != null) {
            Matcher matcher = episodePattern.matcher(cleanText(num.text()));
            if (matcher.find()) {
                ShowSchedule.Episode episode = new ShowSchedule.Episode();
                episode.setSeason(season);
                episode.setSourceId(15);
                episode.setEpisode(Integer.parseInt(matcher.group(1)));
                // Missing title elements give an empty string; several matches have their texts
                // joined.
                episode.setTitle(cleanText(episodeCell.select("h1.moviename-big").text()));
                episode.setOrigTitle(cleanText(episodeCell.select("span.episodesOriginalName").text()));
                String date = cleanText(episodeRow.children().get(1).text());
                // An empty or unparseable date leaves the episode undated, but it is still
                // returned.
                if (!TextUtils.isEmpty(date)) {
                    try {
                        // SimpleDateFormat keeps mutable parse state and this instance is shared,
                        // so parsing is serialized on it.
                        synchronized (dateFormat) {
                            episode.setDate(dateFormat.parse(date));
                        }
                    } catch (Exception ignored) {
                    }
                }
                return episode;
            }
        }
        return null;
    }

    @Override
    public ShowSchedule convert(ResponseBody value) throws IOException {
        ShowSchedule result = null;
        try {
            InputStream stream = value.byteStream();
            // No charset is given, so the platform default decodes the body.
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            try {
                int body = 0;
                StringBuilder bodyContent = new StringBuilder();
                while (true) {
                    String line = reader.readLine();
                    if (line != null) {
                        // The start check runs before the append and the stop check after it, so
                        // both the start and stop lines are kept. A later border-tb line restarts
                        // collection into the same buffer.
                        if (line.contains("class=\"border-tb"))
                            body = 1;
                        if (body == 1)
                            bodyContent.append(line);
                        if (body == 1 && (line.contains("_noreachbanner_")
                                || line.contains("id=\"block_right"))) {
                            body = 0;
                        }
                    } else {
                        break;
                    }
                }
                if (bodyContent.length() > 0) {
                    result = parseSchedule(bodyContent.toString());
                }
            } finally {
                reader.close();
                stream.close();
            }
        } catch (IOException e) {
        } finally {
            value.close();
        }
        return result;
    }
}
