/*
 * Turns the HTTP body of a search page into SearchResults. convert streams the body line by line
 * and keeps only the block that starts at the line containing "dle-content" and ends at the first
 * later line mentioning the sidebar or footer. It hands that text to parseResults, which builds
 * one Film per ".movie-item" card. If no block is kept, the result is an empty SearchResults.
 */
package dkc.video.services.uakinoclub.converters;

import dkc.video.services.entities.Film;
import dkc.video.services.entities.SearchResults;
import dkc.video.services.uakinoclub.UAKinoApi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import okhttp3.ResponseBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import retrofit2.Converter;

public class SearchResultsConverter implements Converter<ResponseBody, SearchResults> {
    private SearchResults parseResults(String data) {
        SearchResults results = new SearchResults();
        Document dom = Jsoup.parse(data, "UTF-8");
        Elements list = dom.select(".movie-item");
        for (Element item : list) {
            Element title = item.select(".movie-title").first();
            if (title == null) continue;
            String sUrl = title.attr("href");
            // Cards whose title link does not contain UAKinoApi.host are dropped, so off-site
            // links never become films.
            if (!sUrl.contains(UAKinoApi.host)) continue;

            Film film = new Film();
            String sPoster = item.select(".movie-img img").attr("src");
            film.setPoster(sPoster);
            film.setUrl(sUrl);
            // The year comes from the card's link into the /find/year/ listing; if there is no
            // such link, the film's year stays unset.
            Element year = item.select(".movie-desk-item a[href*=/find/year/]").first();
            if (year != null) film.setYear(year.text());
            film.setName(title.text());

            results.add(film);
        }

        return results;
    }

    @Override
    public SearchResults convert(ResponseBody value) throws IOException {
        try {
            InputStream inputStream = value.byteStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            try {
                // Only the part from the content block up to the sidebar or footer is collected
                StringBuilder response = new StringBuilder();
                boolean inMiddle = false;
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.contains("dle-content")) {
                        // The start marker line itself is kept, because the flag is set before the
                        // append check.
                        inMiddle = true;
                    }

                    if (inMiddle) {
                        response.append(line);
                    }

                    // The end check runs after appending, so the sidebar or footer line is
                    // included; a "footer" mention before "dle-content" does not stop reading
                    // because inMiddle is still false.
                    if (inMiddle && (line.contains("col-sidebar") || line.contains("footer"))) {
                        break;
                    }
                }
                if (response.length() > 0) return parseResults(response.toString());
            } finally {
                reader.close();
                inputStream.close();
            }
        } catch (IOException e) {
            throw e;
        } finally {
            // value.close runs on every path, including after an IOException is rethrown.
            value.close();
        }

        // Reached when no line contained "dle-content", so the caller gets an empty result instead
        // of null.
        return new SearchResults();
    }
}
