/*
 * Builds a Player from a film page. parsePlayer streams the body line by line, keeping the full
 * text, a separate slice from the content block to the footer, and a pro level read from the
 * user_data line. buildPlayer then takes the name and translations from that slice, and
 * parseTranslations maps each translation label to the video streams decoded through
 * FilmixLinkDecoder.
 */
package dkc.video.services.filmix.converters;

import android.text.TextUtils;

import dkc.video.services.entities.VideoStream;
import dkc.video.services.filmix.FilmixLinkDecoder;
import dkc.video.services.filmix.Player;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import retrofit2.Converter;

public class PlayerConverter implements Converter<ResponseBody, Player> {
    private static final Pattern metaKeyPattern = Pattern.compile("meta_key\\s+=\\s+(\\[[^]]+\\])", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

    private Player buildPlayer(String data, String html) {
        Player player = new Player();

        Element doc = Jsoup.parse(html, "windows-1251");
        player.setName(doc.select("span[itemprop=name]").text());
        player.setTranslations(parseTranslations(doc));

        List<String> metaKeys = new ArrayList<>();
        Matcher m = metaKeyPattern.matcher(data);
        if (m.find()) {
            try {
                JSONArray keys = new JSONArray(m.group(1));
                for(int i = 0; i < keys.length(); i++) {
                    metaKeys.add(keys.getString(i));
                }
            } catch (JSONException e) {
            }
        }

        return player;
    }

    /**
     * Keys the table by the span's text, so two translations with the same label leave only the
     * later one; labels whose link yields no streams are left out.
     */
    public static Hashtable<String, List<VideoStream>> parseTranslations(Element doc) {
        Hashtable<String, List<VideoStream>> translations = new Hashtable<>();
        Elements items = doc.select(".translations li > span");
        for(Element i: items) {
            String name = i.text();
            String link = null;
            String[] keys = new String[] {"data-trans-link", "data-link", "data-link5", "data-translation-link"};
            // attr returns an empty string for a missing key, and the loop only stops early on a
            // non-empty data-link5, so otherwise link ends holding the data-translation-link
            // value. For a span carrying only data-link, link is empty after the loop and the scan
            // below picks data-link up.
            for(String k : keys) {
                link = i.attr(k);
                if (!TextUtils.isEmpty(link) &&  k.contains("link5")) break;
            }

            if (TextUtils.isEmpty(link)) {
                // fall back to any attribute ending with "-link", preferring link5
                Attributes attributes = i.attributes();
                // A later matching attribute overwrites an earlier one, so without a break the
                // last "-link" attribute in document order wins.
                for (Attribute attribute : attributes) {
                    if (attribute.getKey().endsWith("-link")) {
                        link = attribute.getValue();
                        if (attribute.getKey().contains("link5")) break;
                    }
                }
            }
            link = FilmixLinkDecoder.resolveLink(link);
            if (!TextUtils.isEmpty(link)) {
                List<VideoStream> streams = FilmixLinkDecoder.parseVideoStreams(link);
                if (streams.size() > 0)
                    translations.put(name,  streams);
            }
        }
        return translations;
    }

    @Override
    public Player convert(ResponseBody value) throws IOException {
        return parsePlayer(value);
    }


    /**
     * Returns null on any read or parse failure, and closes both the reader and the body on every
     * path.
     */
    public Player parsePlayer(ResponseBody value) {
        try {
            BufferedReader reader = new BufferedReader(value.charStream());
            try {
                StringBuilder builderData = new StringBuilder();
                StringBuilder builder = new StringBuilder();
                String line;
                boolean started = false;
                int isPro = 0;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined without line breaks, so both the full text and the slice
                    // are single strings.
                    builderData.append(line);
                    // Pro-plus is checked first, so a line holding both flags gives level 2; lines
                    // without user_data are never checked.
                    if (line.contains("user_data")) {
                        if (line.contains("is_user_pro_plus: 1"))
                            isPro = 2;
                        else if (line.contains("is_user_pro: 1"))
                            isPro = 1;
                    }
                    // The slice includes the opening and footer lines themselves, and a later
                    // content line starts collecting again.
                    if (line.contains("class=\"content")) started = true;
                    if (started) builder.append(line);
                    if (started && line.contains("<footer")) started = false;
                }
                Player data = buildPlayer(builderData.toString(), builder.toString());
                data.setIsPro(isPro);
                return data;
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            //ignoring
        } finally {
            value.close();
        }
        return null;
    }
}
