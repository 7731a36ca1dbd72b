/*
 * Turns a listing page into an ItemsList of FilmixFilm entries, one for each .shortstory block
 * whose link yields a film id; blocks without an id are skipped. parseItems is public and static
 * and takes an already parsed Document, while convert only reads the body as a string and parses
 * it. Every field is read with selectors scoped to its block.
 */
package dkc.video.services.filmix.converters;

import android.text.TextUtils;

import dkc.video.services.filmix.FilmixFilm;
import dkc.video.services.filmix.FilmixUtils;
import dkc.video.services.filmix.model.ItemsList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import retrofit2.Converter;

public class ItemsListConverter implements Converter<ResponseBody, ItemsList> {

    /**
     * Null or empty gives "", anything else is trimmed.
     */
    public static String trimOrEmpty(String s) {
        if (TextUtils.isEmpty(s))
            return "";
        return s.trim();
    }

    public static ItemsList parseItems(Document doc) {
        ItemsList result = new ItemsList();
        Elements list = doc.select(".shortstory");
        for (Element f : list) {
            String url = f.select(".name a").attr("href");
            String name = f.select(".full .name").text();
            // The year is taken from the first link in the year row and stays unset when there is
            // none.
            Element partAElement = f.select(".full .year a").first();
            String id = FilmixUtils.extractFilmId(url);
            if (!TextUtils.isEmpty(id)) {
                FilmixFilm film = new FilmixFilm();
                film.setUrl(url);
                film.setId(id);
                film.setName(name);
                String quality = f.select(".top-date .quality").text();
                film.setQuality(trimOrEmpty(quality));
                film.setAddedInfo(f.select(".full .added-info").text());
                Elements e = f.select("time[itemprop=dateCreated]");
                // Unlike the detail page, the date here comes from the datetime attribute of a
                // time element.
                film.setUpdated(FilmixUtils.parseDate(e.attr("datetime")));
                List<String> genres = new ArrayList<>();
                Elements cats = f.select(".full .category a[itemprop=genre]");
                for (Element cat : cats) {
                    String genre = cat.text();
                    // Same genre filter as the detail page: a genre is kept only if it is
                    // non-empty and FilmixFilm.checkGenre accepts it.
                    if (!TextUtils.isEmpty(genre) && FilmixFilm.checkGenre(film, genre))
                        genres.add(genre);
                }
                String genre = TextUtils.join(", ", genres);
                film.setGenre(genre);
                film.setCast(f.select(".full .actors .item-content").text());
                film.setOriginalName(f.select(".full .origin-name").text());
                Elements ps = f.select(".rating .rateinf");
                for (Element p : ps) {
                    if (p.className().contains("ratePos")) {
                        String v = p.text();
                        // Counts are taken only from all-digit text.
                        if (!TextUtils.isEmpty(v) && TextUtils.isDigitsOnly(v))
                            film.setRatePos(Integer.parseInt(v));
                    } else if (p.className().contains("rateNeg")) {
                        String v = p.text();
                        if (!TextUtils.isEmpty(v) && TextUtils.isDigitsOnly(v))
                            film.setRateNeg(Integer.parseInt(v));
                    }
                }
                film.setTranslate(f.select(".full .translate .item-content").text());
                film.setDescription(f.select("p[itemprop=description]").text());
                film.setPoster(FilmixUtils.normalizeUrl(f.select(".poster").attr("src")));

                if (partAElement != null)
                    film.setYear(partAElement.text());

                result.add(film);
            }
        }
        return result;
    }

    @Override
    public ItemsList convert(ResponseBody response) throws IOException {
        // OkHttp's string() reads the whole body into memory, decoding it with the Content-Type
        // charset or UTF-8.
        return parseItems(Jsoup.parse(response.string()));
    }
}
