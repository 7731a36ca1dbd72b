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
        // One FastTorr is produced per matched row, even when most fields stay empty.
        for(Element t: Jsoup.d(html, "UTF-8").N0(".torrent-row .upload1")) {
            Element v = t.N0("div.voice").w();
            FastTorr torr = new FastTorr();
            if (v != null) {
                String voice = v.N0("b").z();
                String vName = v.N0(".directors_cut").z();

                // The translator is only kept together with a translation.
                if(!TextUtils.isEmpty(voice)) {
                    torr.setTranslation(voice);
                    if(!TextUtils.isEmpty(vName)) torr.setTranslator(vName);
                }
            }
            // The size text is set first and can be replaced below by the digit-only "size"
            // attribute.
            String size = t.N0(".c3").z();
            torr.setSize(size);

            Element qw = t.N0(".c1 .qa-icon").w();
            if (qw != null) {
                final String title = qw.f("title");
                if (!TextUtils.isEmpty(title)) {
                    int i = title.indexOf("::");
                    // Keeps the text before "::" minus the one character in front of it, e.g. "HD
                    // 720 :: x" has i = 7 and gives "HD 720". "::" found at index 2 or lower sets
                    // no quality.
                    if (i > 2) torr.setQuality(title.substring(0, i - 1));
                }
            }

            String href = t.N0(".c7 .download-event").a("href");
            torr.setTorrent(href);

            String seed = t.N0(".c6 font[color=green]").z()
                    .replace("\u25B2 ", "");
            String leech = t.N0(".c6 font[color=red]").z()
                    .replace("\u25BC ", "");
            // Seed and leech counts are kept only when all digits; a number too large for int
            // throws here.
            if(!TextUtils.isEmpty(seed) && TextUtils.isDigitsOnly(seed))
                torr.setSeed(Integer.parseInt(seed));

            if(!TextUtils.isEmpty(leech) && TextUtils.isDigitsOnly(leech))
                torr.setLeech(Integer.parseInt(leech));

            Element info = t.K();
            if (info != null) {
                String id = info.f("row_id");
                torr.setId(id);
                String s = info.f("size");
                if (!TextUtils.isEmpty(s) && TextUtils.isDigitsOnly(s)) torr.setSize(s);
                // The "seeders" attribute, when all digits, overrides the count read from the row
                // text. Leech has no such override.
                s = info.f("seeders");
                if (!TextUtils.isEmpty(s) && TextUtils.isDigitsOnly(s))
                    torr.setSeed(Integer.parseInt(s));

                String title = info.N0(".torrent-info a.download-event").z();
                // Every ".torrent" in the title is removed.
                if (!TextUtils.isEmpty(title)) torr.setTitle(title.replace(".torrent", ""));
            }

            if (!TextUtils.isEmpty(torr.getTorrent())) {
                // A relative download link such as "/d/1.torrent" is made absolute against the
                // current base url.
                HttpUrl torrUrl = HttpUrl.r(FastApi.getBaseUrl()).resolve(torr.getTorrent());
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
