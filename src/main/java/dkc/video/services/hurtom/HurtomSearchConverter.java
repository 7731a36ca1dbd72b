/*
 * Turns a tracker search results page into SearchResults made of Torrent entries. convert keeps
 * only the lines from one containing "forumline" up to one containing "</form" and joins them.
 * parseTorrents then reads each result row with Jsoup and fills category, id, title, size, date
 * and the seed and leech counts. Rows whose link yields no id are dropped. A read error leaves the
 * results empty instead of throwing.
 */
package dkc.video.services.hurtom;

import android.text.TextUtils;

import app.core.html.HtmlUtils;

import dkc.video.services.entities.Torrent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import retrofit2.Converter;

public class HurtomSearchConverter implements Converter<ResponseBody, SearchResults> {

    /**
     * Rows are the prow1 and prow2 rows inside .forumline. Only a row's first ".topictitle > a"
     * link is used, and it supplies both the id (through HurtomApi.extractTorrentId) and the
     * title.
     */
    private List<Torrent> parseTorrents(String html) {
        List<Torrent> torrents = new ArrayList<>();
        Element root = Jsoup.parse(html, "UTF-8");
        Elements rows = root.select(".forumline tr.prow1,.forumline tr.prow2");
        for (Element row : rows) {
            Element link = row.select(".topictitle > a").first();
            if (link != null) {
                Torrent t = new Torrent();
                // The category is the joined text of every link in the row whose href starts with
                // tracker.php?f.
                t.setCategory(HtmlUtils.elementsText(row.select("td > a[href^=tracker.php?f]")));
                t.setId(HurtomApi.extractTorrentId(link.attr("href")));
                t.setTitle(HtmlUtils.elementText(link));
                Elements data = row.select("td.gensmall");
                // Size comes from the first td.gensmall cell and date from the last, so a row with
                // only one such cell gets the same text for both.
                if (data.size() > 0) {
                    t.setSize(HtmlUtils.elementText(data.first()));
                    t.setDate(HtmlUtils.elementText(data.last()));
                }
                String v = HtmlUtils.elementsText(row.select(".seedmed"));
                // A count is parsed only when its text is digits alone. Empty or non-numeric text
                // such as "n/a" leaves the count at its default.
                if (!TextUtils.isEmpty(v) && TextUtils.isDigitsOnly(v))
                    t.setSeed(Integer.parseInt(v));
                v = HtmlUtils.elementsText(row.select(".leechmed"));
                if (!TextUtils.isEmpty(v) && TextUtils.isDigitsOnly(v))
                    t.setLeech(Integer.parseInt(v));
                // A row is kept only when an id could be extracted. Rows without a .topictitle
                // link were already skipped above.
                if (!TextUtils.isEmpty(t.getId()))
                    torrents.add(t);
            }
        }

        return torrents;
    }

    @Override
    public SearchResults convert(ResponseBody value) throws IOException {
        SearchResults r = new SearchResults();
        try {
            InputStream stream = value.byteStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            try {
                StringBuilder sb = new StringBuilder();
                String line = null;
                boolean isTargetElement = false;
                // collect the lines of every block that starts at "forumline" and ends with its form
                while ((line = reader.readLine()) != null) {
                    // The start test runs before the append and the end test after it, so both the
                    // opening and the closing lines are included.
                    if (line.contains("forumline"))
                        isTargetElement = true;
                    if (isTargetElement)
                        sb.append(line);
                    if (isTargetElement && line.contains("</form"))
                        isTargetElement = false;
                }
                if (sb.length() > 0) {
                    List<Torrent> torrents = parseTorrents(sb.toString());
                    if (torrents != null)
                        r.addAll(torrents);
                }
            } finally {
                reader.close();
                stream.close();
            }
        } catch (IOException e) {
        } finally {
            // The body is closed on success and on read failure alike. Results are added only
            // after the whole read, so a failure returns an empty r.
            value.close();
        }
        return r;
    }
}
