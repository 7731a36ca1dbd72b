/*
 * Turns the search endpoint's JSON into SearchResults. The response must be a JSON array whose
 * second element is an object mapping keys to film objects. From each film the converter reads
 * href, slug and an HTML label, and parses the label with Jsoup for the poster, both names and the
 * year.
 */
package dkc.video.services.fasttorr.converters;

import android.text.TextUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import retrofit2.Converter;

public class FastSearchConverter implements Converter<ResponseBody, SearchResults> {
    /**
     * Matches digits in parentheses between two <br/> tags, with at most one space on each side;
     * e.g. <br/> (1234) <br/> captures 1234.
     */
    private static Pattern yearPattern = Pattern.compile("<br\\/>\\s?\\((\\d+)\\)\\s?<br\\/>", Pattern.DOTALL);

    /**
     * Returns null for a null object or a JSON read error, so that entry is skipped; a missing key
     * just leaves its field unset.
     */
    private FastFilm parseFilm(JSONObject o) {
        if (o == null) return null;
        try {
            FastFilm film = new FastFilm();
            if (o.has("href")) film.setUrl(o.getString("href"));
            if (o.has("label")) {
                String s = o.getString("label");
                Element e = Jsoup.parse(s);
                if (e != null) {
                    String poster = e.select("img").attr("src");
                    if (!TextUtils.isEmpty(poster)) film.setPoster(poster);
                    String name = e.select("b").text();
                    if (!TextUtils.isEmpty(name)) film.setName(name);
                    String origName = e.select("i").text();
                    if (!TextUtils.isEmpty(origName)) film.setOriginalName(origName);

                    // The year is matched against the raw label string, not the parsed element, so
                    // the literal <br/> markup is still present for the pattern.
                    Matcher m = yearPattern.matcher(s);
                    if (m.find()) {
                        film.setYear(m.group(1));
                    }
                }
            }
            if (o.has("slug")) film.setId(o.getString("slug"));
            return film;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public SearchResults convert(ResponseBody value) throws IOException {
        SearchResults searchResults = new SearchResults();
        try {
            String res = value.string();
            JSONArray ja = new JSONArray(res);
            // An array with fewer than two elements means no hits and yields an empty, non-null
            // SearchResults.
            if (ja.length() < 2) return searchResults;
            JSONObject o = ja.getJSONObject(1);
            if (o == null) return searchResults;
            Iterator<String> it = o.keys();
            while (it.hasNext()) {
                String key = it.next();
                // A value that is not a JSON object throws here, and a JSONException anywhere
                // makes the whole result null rather than partial.
                JSONObject fo = o.getJSONObject(key);
                FastFilm film = parseFilm(fo);
                if (film != null) searchResults.add(film);
            }
        } catch (JSONException e) {
            searchResults = null;
        }
        return searchResults;
    }
}
