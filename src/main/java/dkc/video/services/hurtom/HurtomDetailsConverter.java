/*
 * Converts a Retrofit response body for a torrent details page into a TorrentLink holding a magnet
 * link and a download URL. convert reads the body line by line and keeps only the blocks that
 * start at a line containing "btTbl" and end at a line containing "</table>". It hands the joined
 * text to parseTorrentPage, which parses it with Jsoup and takes the first matching anchors. A
 * read failure yields an empty TorrentLink instead of an exception.
 */
package dkc.video.services.hurtom;

import android.text.TextUtils;

import dkc.video.services.VideoUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import okhttp3.ResponseBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import retrofit2.Converter;

public class HurtomDetailsConverter implements Converter<ResponseBody, TorrentLink> {

    /**
     * Takes the first anchor whose href starts with magnet and the first whose href matches the
     * pattern download.php. Either field stays unset when no such anchor exists in the kept
     * blocks.
     */
    private TorrentLink parseTorrentPage(String html) {
        TorrentLink details = new TorrentLink();
        Element root = Jsoup.parse(html, "UTF-8");
        Element magnet = root.selectFirst("a[href^=magnet]");
        if (magnet != null)
            details.setMagnet(magnet.attr("href"));
        Element torrentLink = root.selectFirst("a[href~=download.php]");
        if (torrentLink != null) {
            String href = torrentLink.attr("href");
            // Relative hrefs are resolved against HurtomApi.defaultUrl.
            if (!TextUtils.isEmpty(href))
                details.setTorrentUrl(VideoUtils.resolveUrl(href, HurtomApi.defaultUrl));
        }

        return details;
    }

    @Override
    public TorrentLink convert(ResponseBody value) throws IOException {
        TorrentLink details = new TorrentLink();
        try {
            InputStream stream = value.byteStream();
            // Lines are appended without their line breaks, so Jsoup receives one long string. A
            // body with no "btTbl" line leaves sb empty, and the default TorrentLink is returned.
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            try {
                StringBuilder sb = new StringBuilder();
                String line = null;
                boolean isTargetElement = false;
                // collect the lines of every block that starts at "btTbl" and ends with its table
                while ((line = reader.readLine()) != null) {
                    if (line.contains("btTbl"))
                        isTargetElement = true;
                    if (isTargetElement)
                        sb.append(line);
                    // The end test runs after the append, so the closing line is kept. A single
                    // line holding both markers opens and closes a block at once.
                    if (isTargetElement && line.contains("</table>"))
                        isTargetElement = false;
                }
                if (sb.length() > 0) {
                    details = parseTorrentPage(sb.toString());
                }
            } finally {
                reader.close();
                stream.close();
            }
        } catch (IOException e) {
            // Read errors are swallowed and replaced by an empty result, so callers never see the
            // IOException that convert declares.
            details = new TorrentLink();
        } finally {
            // The body is closed in finally, whether parsing succeeded or not.
            value.close();
        }
        return details == null ? new TorrentLink() : details;
    }
}
