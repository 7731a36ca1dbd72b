/*
 * Turns a site result page into a Torrents list for Retrofit. convert reads the body line by line
 * and keeps only the block around the results table, then parseTorrents reads that fragment with
 * Jsoup and builds one Torrent per table row. A read failure or a page without the table gives a
 * new empty Torrents.
 */
package app.video.services.rutor;

import android.text.TextUtils;

import app.core.html.HtmlUtils;

import dkc.video.services.entities.Torrent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import okhttp3.HttpUrl;
import okhttp3.ResponseBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import retrofit2.Converter;

public class TorrentsConverter implements Converter<ResponseBody, Torrents> {

    private Torrents parseTorrents(String html) {
        Torrents torrents = new Torrents();

        Element doc = Jsoup.parse(html, "UTF-8");
        Element indexHeader = doc.selectFirst("#index tr.backgr");
        // The header row marks the page as valid; fetchPage rejects pages where it is missing.
        torrents.setValid(indexHeader != null);

        Elements trows = doc.select("#index tr.gai,#index tr.tum");
        for (Element trow : trows) {
            Torrent t2 = new Torrent();
            // The download link is made absolute against the current base URL, and the torrent id
            // is taken from it, so a row without a download link gets no id.
            t2.setTorrent(trow.select("a.downgif").attr("href"));
            if (!TextUtils.isEmpty(t2.getTorrent())) {
                t2.setTorrent(HttpUrl.parse(RutorApi.getBaseUrl()).resolve(t2.getTorrent()).toString());
            }
            t2.setMagnet(trow.select("a[href^=magnet]").attr("href"));
            if (!TextUtils.isEmpty(t2.getTorrent())) {
                String id = RutorApi.extractId(t2.getTorrent());
                if (!TextUtils.isEmpty(id)) {
                    t2.setId(id);
                    // The title is the text of the row's link to /torrent/<id>/.
                    t2.setTitle(HtmlUtils.elementsText(trow.select(String.format("a[href*=/torrent/%s/]", t2.getId()))));
                }
            }

            // The date comes from the row's first cell and the size from its last right-aligned
            // cell.
            Element td = trow.selectFirst("tr > td");
            if (td != null) {
                t2.setDate(HtmlUtils.elementText(td));
            }

            Elements td2 = trow.select("tr > td[align=right]");
            if (td2.size() > 0) {
                t2.setSize(HtmlUtils.elementText(td2.last()));
            }

            String seeds = HtmlUtils.elementsText(trow.select("span.green"));
            // A count that is empty or has any non-digit character leaves the field at its
            // default.
            if (!TextUtils.isEmpty(seeds) && TextUtils.isDigitsOnly(seeds)) {
                t2.setSeed(Integer.parseInt(seeds));
            }

            String leeches = HtmlUtils.elementsText(trow.select("span.red"));
            if (!TextUtils.isEmpty(leeches) && TextUtils.isDigitsOnly(leeches)) {
                t2.setLeech(Integer.parseInt(leeches));
            }

            // Rows without an id are dropped.
            if (!TextUtils.isEmpty(t2.getId())) torrents.add(t2);
        }
        return torrents;
    }

    @Override
    public Torrents convert(ResponseBody value) throws IOException {
        try {
            InputStream inputStream = value.byteStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            try {
                // Collect only the lines of the results table, from its start to the download block or sidebar
                StringBuilder sb = new StringBuilder();
                boolean capture = false;
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    // The start and end lines are both kept; lines are joined without line breaks
                    // before parsing.
                    if (line.contains("id=\"index")) {
                        capture = true;
                    }
                    if (capture) {
                        sb.append(line);
                    }
                    if (capture && (line.contains("id=\"down") || line.contains("class=\"sidebar"))) {
                        capture = false;
                    }
                }
                if (sb.length() > 0) {
                    return parseTorrents(sb.toString());
                }
            } finally {
                bufferedReader.close();
                inputStream.close();
            }
        } catch (IOException ignored) {
        } finally {
            value.close();
        }
        // Reached when reading failed or no line held the table marker.
        return new Torrents();
    }

}
