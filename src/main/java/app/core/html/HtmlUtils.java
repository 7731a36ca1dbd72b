package app.core.html;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/** Text of scraped page parts, trimmed; a missing part gives "". */
public class HtmlUtils {

    public static String elementText(Element element) {
        return element == null ? "" : element.text().trim();
    }

    public static String elementsText(Elements elements) {
        return elements == null ? "" : elements.text().trim();
    }

    /** A title as shown on a page: entities decoded, tags and extra spaces dropped. */
    public static String cleanTitle(String title) {
        return title == null ? null : Jsoup.parse(title).text().trim();
    }
}
