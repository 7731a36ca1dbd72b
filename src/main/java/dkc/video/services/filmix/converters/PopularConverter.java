/*
 * Extracts the popular-films slider from a listing page. convert decodes the body as windows-1251
 * and keeps only the lines from the favorites-slider marker through the line with the slider's
 * right arrow; parseDocument then selects the overview links and parseItems turns them into
 * FilmixFilm entries. Entries without a poster image or a film id are dropped, and a repeated id
 * is kept once.
 */
package dkc.video.services.filmix.converters;

import android.text.TextUtils;

import dkc.video.services.entities.Film;
import dkc.video.services.filmix.FilmixFilm;
import dkc.video.services.filmix.FilmixUtils;
import dkc.video.services.filmix.model.Popular;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import retrofit2.Converter;

public class PopularConverter implements Converter<ResponseBody, Popular> {
    private static final Pattern re = Pattern.compile("-(\\d{4}).html", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

    private Popular parseDocument(String html) throws IOException {
        Element doc = Jsoup.parse(html);
        return parseItems(doc.select(".overview li a"));
    }

    static Popular parseItems(Elements elements) {
        Popular popular = new Popular();

        for (Element e : elements) {
            String href = e.attr("href");
            Element img = e.select("img.film-poster,.slider-img img").first();
            if (img == null) continue;
            String name = img.attr("alt");
            // Falls back to the .film-name text when the image has no alt text.
            if (TextUtils.isEmpty(name)) name = e.select(".film-name").text();
            // the title may end with ", year"
            String year = "";
            // For "Title, 2010" the last comma splits the text into name "Title" and year "2010";
            // with no comma, or one at index 0, the name stays whole and the year stays empty.
            int i = name.lastIndexOf(",");
            if (i > 0) {
                year = name.substring(i + 1).trim();
                name = name.substring(0, i).trim();
            }

            String id = FilmixUtils.extractFilmId(href);
            if (TextUtils.isEmpty(id)) continue;
            FilmixFilm item = new FilmixFilm();
            item.setUrl(href);
            item.setId(id);
            item.setName(name);
            item.setPoster(FilmixUtils.normalizeUrl(img.attr("src")));
            item.setYear(year);

            // Linear scan over the items already added, comparing ids case-insensitively, so the
            // first occurrence of an id wins.
            boolean exists = false;
            for(Film ff : popular) {
                if (id.equalsIgnoreCase(ff.getId())) {
                    exists = true;
                    break;
                }
            }
            if (!exists) popular.add(item);
        }
        return popular;
    }

    @Override
    public Popular convert(ResponseBody value) throws IOException {
        try {
            InputStream stream = value.byteStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "windows-1251"));
            try {
                StringBuilder builder = new StringBuilder();
                String line;
                boolean started = false;
                while ((line = reader.readLine()) != null) {
                    if (line.contains("class=\"favorites-slider")) started = true;
                    if (started) builder.append(line);
                    // Reading stops at the arrow line, so the rest of the page is never read.
                    if (started && line.contains("icon-sliderRight")) break;
                }
                // A page without the marker leaves the builder empty and falls through to an empty
                // Popular.
                if (builder.length() > 0) {
                    return parseDocument(builder.toString());
                }
            } finally {
                reader.close();
                stream.close();
            }
        } catch (IOException e) {
        } finally {
            value.close();
        }
        // Read errors also end here, so callers get an empty result instead of an exception.
        return new Popular();
    }
}
