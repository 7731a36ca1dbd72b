/*
 * Reads a details page. The hash comes from the first list item containing the label that
 * cachePattern matches. Only when the hash is found are the tree view entries parsed into files
 * with a name and size; otherwise the result is an empty KinozalDetails.
 */
package dkc.video.services.kinozal;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import retrofit2.Converter;

public class KinozalDetailsConverter implements Converter<ResponseBody, KinozalDetails> {
    private static final Pattern cachePattern = Pattern.compile("хеш:\\s?([^<]+)", Pattern.DOTALL);
    /**
     * Group 1 is the text before the first <i>, and group 2 the parenthesized digits just before
     * </i>. For example, "a.mkv <i>700 MB (734003200)</i>" gives name a.mkv and size 734003200.
     */
    private static final Pattern itemPattern = Pattern.compile("(.*?)<i>.*?\\((\\d+)\\)<\\/i>", Pattern.DOTALL);

    @Override
    public KinozalDetails convert(ResponseBody value) throws IOException {
        KinozalDetails ret = new KinozalDetails();
        Matcher m;
        Element doc = Jsoup.parse(value.string());
        if (doc != null) {
            Element cache = doc.select("li:contains(хеш)").first();
            if (cache != null) {
                m = cachePattern.matcher(cache.text());
                if (m.find()) {
                    ret.setHash(m.group(1).trim());
                    for (Element el: doc.select(".treeview li")) {
                        m = itemPattern.matcher(el.html());
                        if (m.find()) {
                            KinozalDetails.KinozalFile file = new KinozalDetails.KinozalFile();
                            file.setName(m.group(1).trim());
                            // A digit run beyond the long range throws NumberFormatException out
                            // of convert.
                            file.setSize(Long.parseLong(m.group(2).trim()));
                            ret.getFiles().add(file);
                        }
                    }
                }
            }
        }

        return ret;
    }
}
