package app.video.services.rutor;

import android.text.TextUtils;

import app.common.cache.DownloadFolders;

import dkc.video.services.entities.Torrent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import okhttp3.d0;
import okhttp3.t;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import retrofit2.f;

/**
 * Parses a rutor search page into Torrents. Read errors and pages without the results table give
 * an empty Torrents instead of an exception.
 */
public class TorrentsConverter implements f<d0, Torrents> {

    private Torrents parseTorrents(String html) {
        Torrents torrents = new Torrents();

        Element doc = org.jsoup.a.d(html, "UTF-8");
        Element indexHeader = doc.O0("#index tr.backgr");
        // Validity depends only on the table header row, so a page with no results can still be
        // valid.
        torrents.setValid(indexHeader != null);

        Elements trows = doc.N0("#index tr.gai,#index tr.tum");
        for (Element trow : trows) {
            Torrent t2 = new Torrent();
            t2.setTorrent(trow.N0("a.downgif").a("href"));
            if (!TextUtils.isEmpty(t2.getTorrent())) {
                // Relative download links are resolved against the current base URL.
                t2.setTorrent(t.r(RutorApi.getBaseUrl()).H(t2.getTorrent()).toString());
            }
            t2.setMagnet(trow.N0("a[href^=magnet]").a("href"));
            // The id comes from the download link, and the title is the text of the row's
            // /torrent/<id>/ link. Rows without an id are not added.
            if (!TextUtils.isEmpty(t2.getTorrent())) {
                String id = RutorApi.extractId(t2.getTorrent());
                if (!TextUtils.isEmpty(id)) {
                    t2.setId(id);
                    t2.setTitle(DownloadFolders.extractText(trow.N0(String.format("a[href*=/torrent/%s/]", t2.getId()))));
                }
            }

            // The first cell holds the date and the last right-aligned cell the size.
            Element td = trow.O0("tr > td");
            if (td != null) {
                t2.setDate(DownloadFolders.extractText(td));
            }

            Elements td2 = trow.N0("tr > td[align=right]");
            if (td2.size() > 0) {
                t2.setSize(DownloadFolders.extractText(td2.x()));
            }

            String seeds = DownloadFolders.extractText(trow.N0("span.green"));
            // Counts stay unset unless the text is all digits, so other text never reaches
            // parseInt.
            if (!TextUtils.isEmpty(seeds) && TextUtils.isDigitsOnly(seeds)) {
                t2.setSeed(Integer.parseInt(seeds));
            }

            String leeches = DownloadFolders.extractText(trow.N0("span.red"));
            if (!TextUtils.isEmpty(leeches) && TextUtils.isDigitsOnly(leeches)) {
                t2.setLeech(Integer.parseInt(leeches));
            }

            if (!TextUtils.isEmpty(t2.getId())) torrents.add(t2);
        }
        return torrents;
    }

    @Override
    public Torrents convert(d0 value) throws IOException {
        try {
            InputStream inputStream = value.a();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            try {
                // Collect only the lines of the results table, from its start to the download block or sidebar
                StringBuilder sb = new StringBuilder();
                boolean capture = false;
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    if (line.contains("id=\"index")) {
                        capture = true;
                    }
                    if (capture) {
                        sb.append(line);
                    }
                    // The end check runs after appending, so the closing marker line is kept. A
                    // later "index" line starts capturing again.
                    if (capture && (line.contains("id=\"down") || line.contains("class=\"sidebar"))) {
                        capture = false;
                    }
                }
                // When no table marker was found, parsing is skipped and an empty Torrents is
                // returned.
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
        return new Torrents();
    }

}
