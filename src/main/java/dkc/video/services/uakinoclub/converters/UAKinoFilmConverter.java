/*
 * Parses a film page into a UAKinoFilm. convert reads the whole body into a string, and parseFilm
 * first fills the film from Open Graph meta tags and the post id field. Only if a "#dle-content"
 * block exists does it go on to read that block's season, original title, serial flag,
 * translation, year, season links and player frames. Any exception during reading or parsing
 * yields an empty UAKinoFilm rather than an error.
 */
package dkc.video.services.uakinoclub.converters;

import android.text.TextUtils;

import dkc.video.services.uakinoclub.UAKinoFilm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import retrofit2.Converter;

public class UAKinoFilmConverter implements Converter<ResponseBody, UAKinoFilm> {

    /**
     * Matches a number followed by one of the listed season words, ignoring case; group 1 is the
     * number, so "2 season" gives 2.
     */
    private static Pattern seasonPattern = Pattern.compile(
            "(\\d+) (\u0441\u0435\u0437\u043e\u043d|\u0421\u0435\u0437\u043e\u043d|season)",
            Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

    private UAKinoFilm parseFilm(String data) {
        UAKinoFilm film = new UAKinoFilm();
        Document doc = Jsoup.parse(data, "UTF-8");
        if (doc == null) return film;

        Element item = doc;
        film.setName(item.select("meta[property=\"og:title\"]").attr("content"));
        film.setUrl(item.select("meta[property=\"og:url\"]").attr("content"));
        film.setPoster(item.select("meta[property=\"og:image\"]").attr("content"));
        // The id is the value of the element with id "post_id", and it is empty when that element
        // is absent.
        film.setId(item.select("#post_id").val());

        // Dle Content
        item = doc.selectFirst("#dle-content");
        if (item == null) return film;

        // Season
        Element seasonEl = item.selectFirst("meta[itemprop=season]");
        if (seasonEl != null) {
            String season = seasonEl.attr("content");
            // isDigitsOnly keeps parseInt from throwing on text such as "1-2"; a digit string
            // beyond int range would still throw, and convert turns that into an empty film.
            if (!TextUtils.isEmpty(season) && TextUtils.isDigitsOnly(season))
                film.setSeason(Integer.parseInt(season));
        }

        // Original Name
        Element oNameEl = item.selectFirst(".origintitle");
        String oName = oNameEl != null ? oNameEl.text() : null;
        if (!TextUtils.isEmpty(oName)) {
            oName = oName.trim();
            // Every occurrence of the first matched season phrase is removed, so "Title 2 Season"
            // becomes "Title".
            Matcher m = seasonPattern.matcher(oName);
            if (m.find()) oName = oName.replace(m.group(), "").trim();
            film.setOriginalName(oName);
        }

        // Is serial
        film.setSerial(item.select(".film-info-serial").size() > 0);
        // Translation
        Element trans = item.selectFirst(".fi-item:contains(\u0437\u0432\u0443\u0447\u0435\u043d\u043d\u044f)");
        if (trans != null) {
            // The translation description keeps the inner HTML of ".fi-desc", not plain text.
            film.setTranslationDesc(trans.select(".fi-desc").html());
        }
        // Year
        Element year = item.selectFirst(".film-info .fi-desc a[href*=/find/year/]");
        if (year != null) film.setYear(year.text().trim());
        // Seasons
        Elements seasons = item.select("ul.seasons li a");
        // Each season link puts its parsed number and href into the film's seasons; links with no
        // href or no season phrase are skipped.
        for (Element el : seasons) {
            String url = el.attr("href");
            if (TextUtils.isEmpty(url)) continue;

            Matcher m = seasonPattern.matcher(el.text());
            if (m.find()) {
                int sNum = Integer.parseInt(m.group(1));
                film.getSeasons().put(sNum, url);
            }
        }

        // Player tabs and their iframes are matched by position
        ArrayList<Element> players = item.select(".players-section .tabs li");
        ArrayList<Element> playerFrames = item.select(".players-section .box iframe");
        // When the tab count and frame count differ, pairing by index could mismatch names and
        // frames, so no videos are added at all.
        if (players.size() == playerFrames.size()) {
            for (int i = 0; i < playerFrames.size(); i++) {
                String key = players.get(i).text();
                // The tab whose text equals this fixed word, ignoring case, is not stored as a
                // video.
                if ("\u0422\u0440\u0435\u0439\u043b\u0435\u0440".equalsIgnoreCase(key)) continue;

                String url = playerFrames.get(i).attr("src");
                if (!TextUtils.isEmpty(url))
                    film.getVideos().put(key, url);
            }
        }

        return film;
    }

    @Override
    public UAKinoFilm convert(ResponseBody responseBody) throws IOException {
        try {
            String body = responseBody.string();
            return parseFilm(body);
        } catch (Exception ignored) {
            return new UAKinoFilm();
        }
    }
}
