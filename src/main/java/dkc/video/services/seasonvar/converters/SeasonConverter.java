/*
 * Builds a Season from a season page's HTML. The h1 title gives the show name, an optional
 * original name after a slash, and the season number. The secure mark comes from inline script
 * text, the .pgs-sinfo data attributes give the serial and season ids, the season-list links fill
 * a season-number-to-path map, and the release list gives the year. When no name comes out of the
 * title, parsing stops there and the Season keeps only its defaults. A static last-seen secure
 * mark is shared by every instance and call.
 */
package dkc.video.services.seasonvar.converters;

import android.text.TextUtils;

import dkc.video.services.seasonvar.Season;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;

import retrofit2.Converter;

public class SeasonConverter implements Converter<ResponseBody, Season> {

    /**
     * Holds the latest secure mark found on any page and is reused for pages that lack one, so a
     * result can depend on which pages were parsed earlier.
     */
    private static String lastSecure = "";
    /**
     * Group 1 is the text before the digits and group 2 is the season number, e.g. 'Сериал Foo /
     * Bar 3 сезон' gives name 'Foo / Bar ' and season 3.
     */
    private static Pattern seasonPattern = Pattern.compile("Сериал\\s+(.*?)(\\d+)\\s+сезон", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    /**
     * Fallback for titles without a season number; such pages are treated as season 1.
     */
    private static Pattern onlinePattern = Pattern.compile("Сериал\\s+(.*?)\\s+онлайн", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    /**
     * Matches the quoted 'secureMark' key with at most one space on each side of the colon; the
     * captured value cannot be empty.
     */
    private static Pattern secureMarkPattern = Pattern.compile("'secureMark'\\s?:\\s?'([^']+)'", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

    private Season parseSeason(String html) {
        String name = "";
        int seasonNum;
        Element doc = Jsoup.parse(html, "UTF-8");
        Season season = new Season();
        if (doc != null) {
            String title = doc.select("h1.pgs-sinfo-title").text();
            if (!TextUtils.isEmpty(title)) {
                Matcher m = seasonPattern.matcher(title);
                if (m.find()) {
                    // Group 2 holds only digits, but a digit run too long for an int makes
                    // parseInt throw NumberFormatException, and nothing in this method catches it.
                    seasonNum = Integer.parseInt(m.group(2));
                    season.setSeason(seasonNum);
                    name = m.group(1).trim();
                } else {
                    m = onlinePattern.matcher(title);
                    if (m.find()) {
                        name = m.group(1).trim();
                        season.setSeason(1);
                    }
                }
                // Everything below runs only when a name was extracted; a season-pattern match
                // with an empty name sets only the season number.
                if (!TextUtils.isEmpty(name)) {
                    m = secureMarkPattern.matcher(html);
                    // A page without a mark gets the value from an earlier page, or the initial
                    // value if no page has had one yet.
                    if (m.find()) {
                        season.setSecure(m.group(1));
                        if (!TextUtils.isEmpty(season.getSecure()))
                            lastSecure = season.getSecure();
                    } else {
                        season.setSecure(lastSecure);
                    }
                    // 'Foo / Bar' gives name 'Foo' and original name 'Bar'; with more slashes the
                    // middle parts are dropped, and without a slash no original name is set.
                    String[] parts = name.split("/");
                    if (parts.length > 1)
                        season.setOriginalName(parts[parts.length - 1].trim());
                    season.setName(parts[0].trim());
                    // jsoup's attr returns an empty string for a missing attribute, so the ids may
                    // be set to empty text.
                    Node seasonInfo = doc.select(".pgs-sinfo").first();
                    if (seasonInfo != null) {
                        season.setSerialId(seasonInfo.attr("data-id-serial"));
                        season.setId(seasonInfo.attr("data-id-season"));
                    }
                    // Each link whose text matches the season pattern maps its number to its href
                    // with one leading slash removed, while the link for the current season is
                    // also stored as the Season url with the slash kept.
                    ArrayList<Element> seasons = doc.select(".pgs-seaslist h2 a");
                    String href;
                    for (Element el : seasons) {
                        m = seasonPattern.matcher(el.text());
                        if (m.find()) {
                            seasonNum = Integer.parseInt(m.group(2));
                            href = el.attr("href");
                            if (!TextUtils.isEmpty(href)) {
                                if (seasonNum == season.getSeason())
                                    season.setUrl(href);
                                if (href.startsWith("/"))
                                    href = href.substring(1);
                                season.getSeasons().put(seasonNum, href);
                            }
                        }
                    }
                    // Takes the first span directly under a list item whose own text contains
                    // 'Вышел'; the year is kept only if it is all digits after trimming.
                    Elements years = doc.select(".pgs-sinfo_list:containsOwn(Вышел) > span");
                    Element first;
                    if (years != null && (first = years.first()) != null) {
                        String year = first.text();
                        if (!TextUtils.isEmpty(year)) {
                            year = year.trim();
                            if (TextUtils.isDigitsOnly(year))
                                season.setYear(year);
                        }
                    }
                }
            }
        }
        return season;
    }

    @Override
    public Season convert(ResponseBody value) throws IOException {
        String html = value.string();
        return parseSeason(html);
    }
}
