/*
 * Parses a torrents HTML page into Torrents, making one FastTorr per .torrent-row .upload1
 * element. Each row supplies translation, size, quality, download link and seed and leech counts.
 * The element right after the row supplies row_id and the file title, and can override size and
 * seeders. Every row is added, including one without a link, and FastApi drops those later.
 */
package dkc.video.services.fasttorr.converters;

import android.text.TextUtils;

import dkc.video.services.fasttorr.FastApi;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.ResponseBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import retrofit2.Converter;

public class FastTorrentsConverter implements Converter<ResponseBody, Torrents> {
    private Torrents parseTorrents(String html) {
        Torrents torrents = new Torrents();
        for(Element t: Jsoup.parse(html, "UTF-8").select(".torrent-row .upload1")) {
            Element v = t.select("div.voice").first();
            FastTorr torr = new FastTorr();
            if (v != null) {
                String voice = v.select("b").text();
                String vName = v.select(".directors_cut").text();

                // The translator name is stored only when a translation name is present.
                if(!TextUtils.isEmpty(voice)) {
                    torr.setTranslation(voice);
                    if(!TextUtils.isEmpty(vName)) torr.setTranslator(vName);
                }
            }
            // The text size is only a fallback; a digits-only size attribute on the following
            // element replaces it below.
            String size = t.select(".c3").text();
            torr.setSize(size);

            Element qw = t.select(".c1 .qa-icon").first();
            if (qw != null) {
                final String title = qw.attr("title");
                if (!TextUtils.isEmpty(title)) {
                    // Keeps the text before "::" minus one more character, e.g. the title "BDRip
                    // :: x" gives index 6 and the quality "BDRip"; an index of 2 or less leaves
                    // quality unset.
                    int i = title.indexOf("::");
                    if (i > 2) torr.setQuality(title.substring(0, i - 1));
                }
            }

            String href = t.select(".c7 .download-event").attr("href");
            torr.setTorrent(href);

            // Strips the arrow sign and its space, then parses only digits-only text, so missing
            // or non-numeric counts stay unset.
            String seed = t.select(".c6 font[color=green]").text()
                    .replace("\u25B2 ", "");
            String leech = t.select(".c6 font[color=red]").text()
                    .replace("\u25BC ", "");
            if(!TextUtils.isEmpty(seed) && TextUtils.isDigitsOnly(seed))
                torr.setSeed(Integer.parseInt(seed));

            if(!TextUtils.isEmpty(leech) && TextUtils.isDigitsOnly(leech))
                torr.setLeech(Integer.parseInt(leech));

            // The info element after the row holds data attributes; seeders read here override the
            // count parsed from the row text.
            Element info = t.nextElementSibling();
            if (info != null) {
                String id = info.attr("row_id");
                torr.setId(id);
                String s = info.attr("size");
                if (!TextUtils.isEmpty(s) && TextUtils.isDigitsOnly(s)) torr.setSize(s);
                s = info.attr("seeders");
                if (!TextUtils.isEmpty(s) && TextUtils.isDigitsOnly(s))
                    torr.setSeed(Integer.parseInt(s));

                String title = info.select(".torrent-info a.download-event").text();
                // Every .torrent substring is removed from the link text to form the title.
                if (!TextUtils.isEmpty(title)) torr.setTitle(title.replace(".torrent", ""));
            }

            if (!TextUtils.isEmpty(torr.getTorrent())) {
                HttpUrl torrUrl = HttpUrl.parse(FastApi.getBaseUrl()).resolve(torr.getTorrent());
                torr.setTorrent(torrUrl.toString());
            }

            torrents.add(torr);
        }
        return torrents;
    }

    @Override
    public Torrents convert(ResponseBody value) throws IOException {
        String body = value.string();
        return parseTorrents(body);
    }
}
