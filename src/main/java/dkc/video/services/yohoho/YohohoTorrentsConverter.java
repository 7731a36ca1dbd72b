/*
 * Parses the torrent search HTML into YohohoTorrents by scanning every row of the striped table. A
 * row becomes a release only when it has exactly five td cells and its last cell holds an a.td-btn
 * link with a non-empty href; that href is stored as the magnet. The other cells give date,
 * subtitle, title and size in order, each as the joined text of the selected elements, skipping
 * glyph icon divs.
 */
package dkc.video.services.yohoho;

import android.text.TextUtils;

import app.core.html.HtmlUtils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import retrofit2.Converter;

public class YohohoTorrentsConverter implements Converter<ResponseBody, YohohoTorrents> {
    @Override
    public YohohoTorrents convert(ResponseBody value) throws IOException {
        String body = value.string();
        YohohoTorrents releases = new YohohoTorrents();
        Element doc = Jsoup.parse(body);
        // Returns an empty list rather than null.
        if (doc == null) return releases;
        ArrayList<Element> rows = doc.select("table.table-striped tr");
        for (Element row : rows) {
            ArrayList<Element> cols = row.select("td");
            // Only full rows of five cells are releases; the last cell holds the link
            if (cols.size() == 5) {
                String url = cols.get(4).select("a.td-btn").attr("href");
                if (!TextUtils.isEmpty(url)) {
                    YohohoTorrent r = new YohohoTorrent();
                    r.setMagnet(url);
                    r.setDate(HtmlUtils.elementsText(cols.get(0).select("div:not(.glyphicon)")));
                    r.setTitle(HtmlUtils.elementsText(cols.get(2).select("span.td-btn")));
                    r.setSubtitle(HtmlUtils.elementsText(cols.get(1).select("div:not(.glyphicon)")));
                    r.setSize(HtmlUtils.elementsText(cols.get(3).select("div:not(.glyphicon)")));
                    releases.add(r);
                }
            }
        }

        return releases;
    }
}
