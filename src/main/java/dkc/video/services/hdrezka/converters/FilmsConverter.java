/*
 * Turns a catalog listing page into a Films list. convert streams the response and keeps only the
 * lines from the items block up to the navigation. It hands that text to parseFilmsPage, which
 * parses it with Jsoup, builds one HdrezkaFilm per item card through parseItems and sets
 * hasNextPage. The person and newest converters reuse parseItems, and the details converter reuses
 * isNotRegionCategory to drop region entries from genre lists.
 */
package dkc.video.services.hdrezka.converters;

import android.text.TextUtils;

import dkc.video.services.VideoUtils;
import dkc.video.services.entities.Film;
import dkc.video.services.hdrezka.Films;
import dkc.video.services.hdrezka.HdrezkaApi;
import dkc.video.services.hdrezka.HdrezkaFilm;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import okhttp3.ResponseBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;

import retrofit2.Converter;

import timber.log.Timber;

public class FilmsConverter implements Converter<ResponseBody, Films> {

    /**
     * Returns false only when the lowercased name contains one of the three region words. A null
     * or empty name counts as not a region category.
     */
    static boolean isNotRegionCategory(String catName) {
        if (!TextUtils.isEmpty(catName)) {
            String name = catName.toLowerCase();
            if (name.contains("зарубежные") || name.contains("наши") || name.contains("русские"))
                return false;
        }
        return true;
    }

    /**
     * Removes only the capitalized forms of the region words, so a lowercase occurrence stays in
     * the text. Null or empty input is returned unchanged.
     */
    static String stripRegionWords(String val) {
        if (!TextUtils.isEmpty(val))
            val = val.replace("Зарубежные", "").replace("Наши", "").replace("Русские", "");
        return val;
    }

    static Films parseFilmsPage(String html) {
        Document doc = Jsoup.parse(html, "UTF-8");
        Films r = parseItems(doc.select(".b-content__inline_item"));
        // The flag depends on the navigation markup being in the text passed in. convert appends
        // the line that contains it before it stops reading.
        r.hasNextPage = doc.selectFirst("a .b-navigation__next") != null;
        return r;
    }

    static Films parseItems(Elements elements) {
        Films r = new Films();
        for (Element e : elements) {
            HdrezkaFilm film = new HdrezkaFilm();
            film.setId(e.attr("data-id"));
            // data-url is only a fallback. It is overwritten below when the card has a title link.
            film.setUrl(e.attr("data-url"));

            Node aImg = e.select(".b-content__inline_item-cover img").first();
            if (aImg != null) {
                film.setPoster(VideoUtils.resolveUrl(aImg.attr("src"), HdrezkaApi.getBaseUrl()));
            }

            Element eLink = e.select(".b-content__inline_item-link a").first();
            if (eLink != null) {
                film.setUrl(eLink.attr("href"));
                film.setName(eLink.text());
            }

            Element eSub = e.select(".b-content__inline_item-link div").last();
            if (eSub != null) {
                // Expects exactly three comma-separated parts: year, country and genre. For
                // example, "2010 - 2015, USA, Drama" gives year "2010 - 2015", cut to "2010",
                // country "USA" and genre "Drama". Any other part count leaves all three unset.
                String[] info = eSub.text().split(",");
                if (info.length == 3) {
                    film.setYear(info[0].trim());
                    if (!TextUtils.isEmpty(film.getYear()) && film.getYear().length() > 4) {
                        film.setYear(film.getYear().substring(0, 4));
                    }
                    film.setGenre(stripRegionWords(info[2].trim()));
                    film.setCountry(info[1].trim());
                }
            }

            Element eInfo = e.select(".b-content__inline_item-cover .info").first();
            if (eInfo != null)
                film.setStatus(eInfo.text());

            Element eCat = e.selectFirst(".b-content__inline_item-cover .cat .entity");
            if (eCat != null)
                film.setCatInfo(eCat.text());

            // A card whose id matches an already collected one, ignoring case, is dropped, so the
            // first occurrence wins. The check scans the whole list for each card.
            boolean found = false;
            for (Film f : r) {
                if (film.getId() != null && film.getId().equalsIgnoreCase(f.getId())) {
                    found = true;
                    break;
                }
            }
            if (!found)
                r.add(film);
        }
        return r;
    }

    @Override
    public Films convert(ResponseBody body) throws IOException {
        Films r = new Films();
        try {
            InputStream inputStream = body.byteStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            try {
                StringBuilder referencesResponse = new StringBuilder();

                String line;
                boolean started = false;

                // Lines are appended without line breaks. Capture starts at the first line that
                // mentions the items container. It stops after the first later line with the
                // navigation or padding marker, so the rest of the page is never read or parsed.
                while ((line = reader.readLine()) != null) {
                    if (line.contains("b-content__inline_items"))
                        started = true;
                    if (started)
                        referencesResponse.append(line);
                    if (started && (line.contains("b-navigation") || line.contains("nopadd")))
                        break;
                }
                // If the container marker never appears, the empty Films created above is
                // returned.
                if (referencesResponse.length() > 0) {
                    r = parseFilmsPage(referencesResponse.toString());
                }
            } finally {
                reader.close();
                inputStream.close();
            }
        } catch (Exception e1) {
            Timber.e(e1);
        } finally {
            body.close();
        }
        return r;
    }
}
