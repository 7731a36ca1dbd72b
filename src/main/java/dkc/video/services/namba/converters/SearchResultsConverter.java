/*
 * Parses a search listing page into SearchResults. It takes the first table in the HTML, reads
 * each body row, and keeps the rows that parseRow can map. Column positions depend on whether a
 * row has six or seven cells, and links are made absolute against the current base URL.
 */
package dkc.video.services.namba.converters;

import android.text.TextUtils;

import dkc.video.services.VideoUtils;
import dkc.video.services.namba.NambaMoviesService;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import retrofit2.Converter;

public class SearchResultsConverter implements Converter<ResponseBody, SearchResults> {

    // Movie rows have 6 columns, series rows have 7
    private SearchItem parseRow(Element row) {
        if (row != null) {
            // Rows with any other cell count return null and are skipped by convert.
            final ArrayList<Element> columns = row.select("td");
            final boolean isSeries = columns.size() == 7;
            if (columns.size() == 6 || isSeries) {
                final SearchItem item = new SearchItem();
                item.setSeries(isSeries);
                item.setYear(columns.get(0).text());
                // Title and country swap places between the layouts: a movie row has the title in
                // cell 1 and the country in cell 3, a series row the reverse; the year is cell 0
                // in both.
                item.setTitle(columns.get(isSeries ? 3 : 1).text());
                item.setCountry(columns.get(isSeries ? 1 : 3).text());
                // The link is in the last cell, 5 or 6, and attr returns an empty string when that
                // cell has no anchor or href.
                final String urlString = columns.get(isSeries ? 6 : 5).select("a").attr("href");
                if (!TextUtils.isEmpty(urlString)) {
                    item.setUrl(VideoUtils.resolveUrl(urlString, NambaMoviesService.getBaseUrl()));
                    // The id is taken from the raw href, so a relative "/series/45" still gives
                    // "45".
                    item.setId(NambaMoviesService.extractId(urlString));
                }
                // A row without a link is still returned, with a null URL and id; the search
                // filter drops it later.
                return item;
            }
        }
        return null;
    }

    @Override
    public SearchResults convert(ResponseBody value) throws IOException {
        SearchResults searchResults = new SearchResults();
        // value.string() reads the whole body into memory before parsing.
        final Element root = Jsoup.parse(value.string());
        if (root != null) {
            final Element table = root.selectFirst("table");
            if (table != null) {
                for (Element row : table.select("tbody tr")) {
                    final SearchItem item = parseRow(row);
                    if (item != null)
                        searchResults.add(item);
                }
            }
        }
        return searchResults;
    }
}
