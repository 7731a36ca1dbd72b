/*
 * Builds a Voices list of translations from a season page's HTML. Script text is scanned for the
 * pl object and for pl[n] assignments, giving a table from translation key to playlist path, and
 * paths that fit the playls2 pattern give each key a playlist key. The arEpisodes script value, as
 * an object or an array, supplies episode counts. Each entry of the translation list in the markup
 * then becomes a VoiceItem when its key has a playlist key, and a page without that list falls
 * back to key 0.
 */
package dkc.video.services.seasonvar.converters;

import android.text.TextUtils;

import dkc.video.services.seasonvar.VoiceItem;
import dkc.video.services.seasonvar.Voices;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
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

public class VoicesConverter implements Converter<ResponseBody, Voices> {

    /**
     * [^;]+ means the captured object cannot contain a semicolon; the capture ends at the last
     * closing brace before one.
     */
    private static Pattern playerPattern = Pattern.compile("var pl = (\\{[^;]+\\});", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    /**
     * Group 1 keeps the path after /playls2/: an alphanumeric segment, a segment starting with
     * trans, and a numeric segment, e.g. ab12/trans5/77.
     */
    private static Pattern playlistIdPattern = Pattern.compile("\\/playls2\\/([a-z0-9]+\\/trans[^\\/]*?\\/\\d+)", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    /**
     * These pl[n] = "..." assignments are read after the pl objects, so they overwrite entries
     * with the same key.
     */
    private static Pattern playlistItemPattern = Pattern.compile("pl\\[(\\d+)\\] = \"(\\/playls2\\/[^\"]+)\"", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    private static Pattern episodesObjectPattern = Pattern.compile("arEpisodes = (\\{[^;]+\\});", Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
    private static Pattern episodesArrayPattern = Pattern.compile("arEpisodes = (\\[[^;]+\\]);", Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);

    private Voices parseVoices(String html) {
        Voices voices = new Voices();
        Hashtable<String, String> playlists;
        Element doc = Jsoup.parse(html, "UTF-8");

        Hashtable<String, String> translations = new Hashtable<>();
        playlists = new Hashtable<>();

        Matcher m = playerPattern.matcher(html);
        // Every pl object on the page is merged into one table; an exception in a block stops that
        // block but keeps the keys already copied.
        while (m.find()) {
            try {
                JSONObject json = new JSONObject(m.group(1));
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    translations.put(key, json.getString(key));
                }
            } catch (Exception ignored) {
            }
        }
        m = playlistItemPattern.matcher(html);
        while (m.find()) {
            translations.put(m.group(1), m.group(2));
        }
        // Only values containing a playls2 path get a playlist key, and the keys of playlists
        // decide which voices are offered below.
        for (String key : translations.keySet()) {
            String value = translations.get(key);
            if (value == null || TextUtils.isEmpty(value)) continue;
            m = playlistIdPattern.matcher(value);
            if (m.find()) {
                playlists.put(key, m.group(1));
            }
        }

        JSONObject episodesObject = null;
        JSONArray episodesArray = null;
        // The object form is tried first, and the array form only when no object text is found; a
        // parse failure leaves both null, so episode counts stay unset.
        m = episodesObjectPattern.matcher(html);
        if (m.find()) {
            String json = m.group(1);
            try {
                episodesObject = new JSONObject(json);
            } catch (JSONException ignored) {
            }
        } else {
            m = episodesArrayPattern.matcher(html);
            if (m.find()) {
                String json = m.group(1);
                try {
                    episodesArray = new JSONArray(json);
                } catch (JSONException ignored) {
                }
            }
        }

        if (doc != null) {
            // li:not(.label) leaves out the label rows of the list.
            ArrayList<Element> items = doc.select("ul.pgs-trans > li:not(.label)");
            for (Element el : items) {
                String dataTranslate = el.attr("data-translate");
                String title = el.text().trim();
                if (!TextUtils.isEmpty(dataTranslate)) {
                    // 'translate12' gives secure '12'; values with other characters are ignored.
                    String secure = dataTranslate.replace("translate", "").trim();
                    if (TextUtils.isDigitsOnly(secure)) {
                        // Скипаю озвучку
                        if ("68".equalsIgnoreCase(secure))
                            continue;
                        VoiceItem vi = new VoiceItem();
                        vi.setSecure(secure);
                        vi.setTitle(title);
                        // Voices without a playlist key from the script are dropped, even when the
                        // markup lists them.
                        if (playlists.containsKey(secure)) {
                            vi.setKey(playlists.get(secure));
                            try {
                                if (translations.containsKey(secure))
                                    vi.setPlaylistUrl(translations.get(secure));
                                if (episodesObject != null && episodesObject.has(secure)) {
                                    JSONObject jEpisodes = episodesObject.getJSONObject(secure);
                                    // The count is the key count minus one, e.g. an object with 11
                                    // keys gives 10 episodes.
                                    if (jEpisodes != null)
                                        vi.setTotalEpisodes(jEpisodes.length() - 1);
                                }
                            } catch (JSONException ignored) {
                                // A JSON error drops only this voice, and the loop goes on with
                                // the next entry.
                                continue;
                            }
                            voices.add(vi);
                        }
                    }
                }
            }
            // No translation list on the page: fall back to the default playlist
            if (items.size() == 0 && playlists.containsKey("0")) {
                try {
                    VoiceItem vi = new VoiceItem();
                    vi.setSecure("0");
                    vi.setTitle("Стандартный");
                    vi.setKey(playlists.get("0"));
                    if (translations.containsKey("0"))
                        vi.setPlaylistUrl(translations.get("0"));
                    // Here the count comes only from an arEpisodes array with exactly one member;
                    // the object form is not consulted, and the fallback runs only when the list
                    // is absent, not when every entry was skipped.
                    if (episodesArray != null && episodesArray.length() == 1) {
                        JSONObject jEpisodes = episodesArray.getJSONObject(0);
                        if (jEpisodes != null)
                            vi.setTotalEpisodes(jEpisodes.length() - 1);
                    }
                    voices.add(vi);
                } catch (JSONException ignored) {
                }
            }
        }
        return voices;
    }

    @Override
    public Voices convert(ResponseBody value) throws IOException {
        String html = value.string();
        return parseVoices(html);
    }
}
