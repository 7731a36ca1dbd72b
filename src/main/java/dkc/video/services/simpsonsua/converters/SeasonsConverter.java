/*
 * Scans an HTML page for links whose URL carries a season number. It returns a Seasons list of url
 * and season pairs in page order, leaving out links with no href or no number.
 */
package dkc.video.services.simpsonsua.converters;

import android.text.TextUtils;

import dkc.video.services.simpsonsua.SeasonInfo;
import dkc.video.services.simpsonsua.Seasons;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import retrofit2.Converter;

public class SeasonsConverter implements Converter<ResponseBody, Seasons> {

    /**
     * The leading hyphen is optional, so both "/sezon-4" and "x-sezon-4" give season 4. Only the
     * first match in a URL is used.
     */
    private static java.util.regex.Pattern seasonPattern = Pattern.compile("-?sezon-(\\d+)", Pattern.DOTALL);

    @Override
    public Seasons convert(ResponseBody value) throws IOException {
        Seasons seasons = new Seasons();
        String html = value.string();
        Element doc = Jsoup.parse(html);
        if (doc != null) {

            // No duplicate check is made, so two anchors with the same URL add two entries.
            for (Element e : doc.select(".movie_item a")) {
                String url = e.attr("href");
                if (TextUtils.isEmpty(url)) continue;
                Matcher m = seasonPattern.matcher(url);
                if (!m.find()) continue;

                SeasonInfo si = new SeasonInfo();
                si.setUrl(url);
                si.setSeason(Integer.parseInt(m.group(1)));
                seasons.add(si);
            }
        }
        return seasons;
    }
}
