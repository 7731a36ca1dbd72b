/*
 * Parses an HTML torrent listing page into a KinozalTorrents result for Retrofit. The last row of
 * the summary table supplies the total count and marks the result valid, and a rel=next link
 * anywhere in the page sets hasNext. Each highlighted row of the peer table becomes a KZTorrent
 * with id, details URL, title, category, seed and leech counts, size and date. Rows whose link
 * yields no numeric id are parsed but dropped.
 */
package dkc.video.services.kinozal;

import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import retrofit2.Converter;

import app.core.html.HtmlUtils;
import dkc.video.services.VideoUtils;

public class KinozalTorrentsConverter implements Converter<ResponseBody, KinozalTorrents> {

    /**
     * Captures the count in the summary phrase, so text like "Найдено 150 раздач" gives total 150;
     * the static patterns are shared by every call.
     */
    private static Pattern totalPattern = Pattern.compile("Найдено\\s*(\\d+)\\s*раздач", Pattern.DOTALL);
    private static Pattern catPattern = Pattern.compile("cat\\((\\d+)", Pattern.DOTALL);
    private static Pattern idPattern = Pattern.compile("id=(\\d+)", Pattern.DOTALL);
    @Override
    public KinozalTorrents convert(ResponseBody value) throws IOException {
        String content = value.string();
        KinozalTorrents result = new KinozalTorrents();
        Element doc = Jsoup.parse(content);
        if (doc != null) {
            // Only the last row of the summary table is checked; without a count phrase the result
            // stays invalid with its default total, yet the rows below are still parsed.
            Element el = doc.select(".bx1_0 table.tables1 tr").last();
            if (el != null) {
                Matcher m = totalPattern.matcher(el.text());
                if (m.find()) {
                    result.setValid(true);
                    result.setTotal(Integer.parseInt(m.group(1)));
                }
            }
            // hasNext depends only on a rel=next link existing, not on the total or on how many
            // rows were read.
            result.setHasNext(doc.selectFirst("a[rel=next]") != null);
            // Each row is one torrent; el is reused as a scratch variable for each cell lookup.
            for (Element r : doc.select(".t_peer tr.bg")) {
                KZTorrent kz = new KZTorrent();
                el = r.selectFirst(".nam a");
                if (el != null) {
                    String href = el.attr("href");
                    if (!TextUtils.isEmpty(href)) {
                        // The first id= number in the href becomes the id, e.g. a href ending in
                        // id=123 gives "123"; details and title are still set when no id matches.
                        Matcher m = idPattern.matcher(href);
                        if (m.find()) {
                            kz.setId(m.group(1));
                        }
                        kz.setDetails(VideoUtils.resolveUrl(href, KinozalApi.getBaseUrl()));
                        kz.setTitle(el.text());
                    }
                }
                el = r.selectFirst(".bt img");
                if (el != null) {
                    String cat = el.attr("onclick");
                    if (!TextUtils.isEmpty(cat)) {
                        Matcher m = catPattern.matcher(cat);
                        if (m.find()) {
                            int catId = Integer.parseInt(m.group(1));
                            kz.setCatId(catId);
                            // map Kinozal category ids to video categories
                            if ((catId >= 6 && catId < 20) || catId == 24 || (catId >= 35 && catId < 40) || (catId >= 47 && catId < 51)) {
                                kz.setCategory("Кино");
                                kz.setVideo(true);
                            } else if (catId == 45 || catId == 46) {
                                kz.setCategory("Сериал");
                                kz.setVideo(true);
                            } else if (catId >= 20 && catId < 23) {
                                kz.setCategory("Мульт");
                                kz.setVideo(true);
                            }
                        }
                    }
                }
                String txt = HtmlUtils.elementText(r.selectFirst("td.sl_s"));
                // isDigitsOnly keeps parseInt away from cells holding separators or words; such
                // cells leave seed or leech unset.
                if (!TextUtils.isEmpty(txt) && TextUtils.isDigitsOnly(txt))
                    kz.setSeed(Integer.parseInt(txt));
                txt = HtmlUtils.elementText(r.selectFirst("td.sl_p"));
                if (!TextUtils.isEmpty(txt) && TextUtils.isDigitsOnly(txt))
                    kz.setLeech(Integer.parseInt(txt));

                // Cells are picked by position among td.s: the second holds the size and the third
                // the date, both kept as raw text, and the first is not read.
                ArrayList<Element> tds = r.select("td.s");
                if (tds.size() > 1) {
                    txt = HtmlUtils.elementText(tds.get(1));
                    kz.setSize(txt);
                }
                if (tds.size() > 2) {
                    txt = HtmlUtils.elementText(tds.get(2));
                    kz.setDate(txt);
                }
                // Only rows with a parsed id reach the result.
                if (!TextUtils.isEmpty(kz.getId()))
                    result.add(kz);
            }
        }
        return result;
    }
}
