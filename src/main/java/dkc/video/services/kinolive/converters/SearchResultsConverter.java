/*
 * Parses a search results page into SearchResults. convert keeps the Windows-1251 decoded lines
 * from the content block marker to the footer. parseResults builds one Film per news-id block and
 * falls back to .movie-item entries when that layout yields none. The year, original-name and
 * news-id patterns are package-visible and reused by DetailsConverter.
 */
package dkc.video.services.kinolive.converters;

import android.text.TextUtils;

import dkc.video.services.VideoUtils;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.SearchResults;
import dkc.video.services.kinolive.KinoLiveService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;

import retrofit2.Converter;

public class SearchResultsConverter implements Converter<ResponseBody, SearchResults> {
    static Pattern originalNamePattern = Pattern.compile("(Название зарубежное|Оригинальное название):\\s+(.*)", Pattern.DOTALL);
    /**
     * Matches the labelled prefix, any text up to the colon, one whitespace character, and then
     * the digits captured in group 1.
     */
    static Pattern yearPattern = Pattern.compile("Год[^:]*:\\s(\\d+)", Pattern.DOTALL);
    static Pattern newsIdPattern = Pattern.compile("news-id-(\\d+)", Pattern.DOTALL);

    private SearchResults parseResults(String result) {
        SearchResults results = new SearchResults();

        Element doc = Jsoup.parse(result, KinoLiveService.getBaseUrl());

        for (Element el: doc.select(".tezt > div,.m-desc > div")) {
            Film film;
            Matcher m;
            String id = el.attr("id");
            // Each film gets source id 11 and the digits from the block id, e.g. news-id-4521
            // gives id 4521.
            if (!TextUtils.isEmpty(id) && id.startsWith("news-id-")) {
                m = newsIdPattern.matcher(id);
                if (m.find()) {
                    film = new Film();
                    film.setSourceId(11);
                    film.setId(m.group(1));

                    // Poster and name come only from the first image; without one the film keeps
                    // neither.
                    Element img = el.select("img").first();
                    if (img != null) {
                        film.setPoster(VideoUtils.resolveUrl(img.attr("src"), KinoLiveService.getBaseUrl()));
                        film.setName(img.attr("title"));
                    }

                    // As in DetailsConverter, later matching text nodes overwrite earlier ones,
                    // and the year is kept as the matched digit string.
                    for (TextNode item: el.textNodes()) {
                        m = originalNamePattern.matcher(item.text());
                        if (m.find()) {
                            film.setOriginalName(m.group(2).trim());
                        }

                        m = yearPattern.matcher(item.text());
                        if (m.find()) {
                            film.setYear(m.group(1).trim());
                        }
                    }

                    // Searches the whole document, not just this block. For id 4521 the selector
                    // is a[href*=/4521-], and attr returns the first match's href or an empty
                    // string, in which case the URL stays unset.
                    String link = doc.select(String.format("a[href*=/%s-]", film.getId())).attr("href");
                    if (!TextUtils.isEmpty(link)) {
                        film.setUrl(link);
                    }

                    results.add(film);
                }
            }
        }

        // Alternative page layout
        if (results.size() == 0) {
            // Each entry's id is taken from its resolved link URL, and entries whose URL yields no
            // id are dropped.
            for (Element item: doc.select(".movie-item")) {
                Element link = item.select(".movie-title").first();
                if (link != null) {
                    String url = VideoUtils.resolveUrl(link.attr("href"), KinoLiveService.getBaseUrl());
                    String id = KinoLiveService.extractIdFromUrl(url);
                    if (!TextUtils.isEmpty(id)) {
                        Film film = new Film();
                        film.setSourceId(11);
                        film.setId(id);
                        film.setName(link.text());
                        film.setUrl(url);

                        results.add(film);
                    }
                }
            }
        }

        return results;
    }

    /**
     * Only IOException is swallowed here; a runtime exception thrown while parsing propagates to
     * the caller, unlike in DetailsConverter. Without the marker the buffer stays empty and a new
     * empty SearchResults is returned.
     */
    @Override
    public SearchResults convert(ResponseBody value) throws IOException {

        try {
            InputStream inputStream = value.byteStream();

            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "WINDOWS-1251"));
            try {
                // Only the content block from "dle-content" up to the footer is parsed
                StringBuilder buffer = new StringBuilder();
                String line;
                boolean flag = false;
                while ((line = reader.readLine()) != null) {
                    if (!flag && (line.contains("id='dle-content") || line.contains("id=\"dle-content")))
                        flag = true;
                    if (flag)
                        buffer.append(line);
                    // The line with a stop marker is appended before breaking, and lines are
                    // joined without separators.
                    if (flag && (line.contains("class=\"footer") || line.contains("foot-line") || line.contains("class=\"foot_bot")))
                        break;
                }
                if (buffer.length() > 0)
                    return parseResults(buffer.toString());

            } finally {
                reader.close();
                inputStream.close();
            }
        } catch (IOException ignored) {
        } finally {
            value.close();
        }
        return new SearchResults();
    }
}
