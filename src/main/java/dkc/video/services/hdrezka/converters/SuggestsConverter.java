/*
 * Parses search suggestion markup into a Suggests list, with one RezkaMediaInfo per link in the
 * results section. The id, name, rating summary, original name and release year all come from that
 * link.
 */
package dkc.video.services.hdrezka.converters;

import dkc.video.services.hdrezka.RezkaMediaInfo;
import dkc.video.services.hdrezka.Suggests;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

import retrofit2.Converter;

public class SuggestsConverter implements Converter<ResponseBody, Suggests> {

    /**
     * Takes the digits between a slash and the next hyphen, so "/films/123-title.html" gives
     * "123". A link without this form gets no id.
     */
    private static Pattern ID_PATTERN = Pattern.compile("\\/(\\d+)-", Pattern.DOTALL);

    private Suggests parseSuggests(String response) {
        Suggests suggests = new Suggests();
        Document doc = Jsoup.parse(response, "UTF-8");
        Elements items = doc.select(".b-search__section_list a");
        for (Element el : items) {
            RezkaMediaInfo mi = new RezkaMediaInfo();
            mi.setUrl(el.attr("href"));
            Matcher matcher = ID_PATTERN.matcher(mi.getUrl());
            if (matcher.find())
                mi.setId(matcher.group(1));

            mi.setName(el.select(".enty").text());
            mi.setSummary(el.select(".rating").text());
            // Only the link's first direct text node is used. Parentheses are removed and the text
            // is split at its last comma, so "(Original Title, 2010)" gives original name
            // "Original Title" and year "2010". Text with no comma, or whose only comma comes
            // first, leaves both unset.
            List<TextNode> nodes = el.textNodes();
            if (nodes != null && nodes.size() > 0) {
                String origin = nodes.get(0).text().replace("(", "").replace(")", "");
                int yearIndex = origin.lastIndexOf(",");
                if (yearIndex > 0) {
                    String year = origin.substring(yearIndex);
                    if (year.length() > 0)
                        year = year.substring(1);
                    mi.setReleaseYear(year.trim());
                    mi.setOriginalName(origin.substring(0, yearIndex).trim());
                }
            }
            suggests.add(mi);
        }
        return suggests;
    }

    @Override
    public Suggests convert(ResponseBody body) throws IOException {
        return parseSuggests(body.string());
    }
}
