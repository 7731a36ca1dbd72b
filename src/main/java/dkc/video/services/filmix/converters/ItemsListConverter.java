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
     * Null or empty input gives "". Anything else is trimmed.
     */
    public static String trimOrEmpty(String s) {
        if (TextUtils.isEmpty(s))
            return "";
        return s.trim();
    }

    public static ItemsList parseItems(Document doc) {
        ItemsList result = new ItemsList();
        // Entries whose link yields no film id are skipped entirely.
        Elements list = doc.N0(".shortstory");
        for (Element f : list) {
            String url = f.N0(".name a").a("href");
            String name = f.N0(".full .name").z();
            Element partAElement = f.N0(".full .year a").w();
            String id = FilmixUtils.extractFilmId(url);
            if (!TextUtils.isEmpty(id)) {
                FilmixFilm film = new FilmixFilm();
                film.setUrl(url);
                film.setId(id);
                film.setName(name);
                String quality = f.N0(".top-date .quality").z();
                film.setQuality(trimOrEmpty(quality));
                film.setAddedInfo(f.N0(".full .added-info").z());
                Elements e = doc.N0("time[itemprop=dateCreated]");
                film.setUpdated(FilmixUtils.parseDate(e.a("datetime")));
                List<String> genres = new ArrayList<>();
                Elements cats = f.N0(".full .category a[itemprop=genre]");
                for (Element cat : cats) {
                    String genre = cat.S0();
                    if (!TextUtils.isEmpty(genre) && FilmixFilm.checkGenre(film, genre))
                        genres.add(genre);
                }
                String genre = TextUtils.join(", ", genres);
                film.setGenre(genre);
                film.setCast(f.N0(".full .actors .item-content").z());
                film.setOriginalName(f.N0(".full .origin-name").z());
                Elements ps = f.N0(".rating .rateinf");
                for (Element p : ps) {
                    if (p.m0().contains("ratePos")) {
                        String v = p.S0();
                        // Ratings are set only from digit-only text.
                        if (!TextUtils.isEmpty(v) && TextUtils.isDigitsOnly(v))
                            film.setRatePos(Integer.parseInt(v));
                    } else if (p.m0().contains("rateNeg")) {
                        String v = p.S0();
                        if (!TextUtils.isEmpty(v) && TextUtils.isDigitsOnly(v))
                            film.setRateNeg(Integer.parseInt(v));
                    }
                }
                film.setTranslate(f.N0(".full .translate .item-content").z());
                film.setDescription(f.N0("p[itemprop=description]").z());
                film.setPoster(FilmixUtils.normalizeUrl(f.N0(".poster").a("src")));

                // The year is left unset when the entry has no year link.
                if (partAElement != null)
                    film.setYear(partAElement.S0());

                result.add(film);
            }
        }
        return result;
    }

    @Override
    public ItemsList convert(ResponseBody response) throws IOException {
        // string() reads and closes the body using the declared charset. Parse errors propagate to
        // the caller.
        return parseItems(Jsoup.a(response.string()));
    }
}
