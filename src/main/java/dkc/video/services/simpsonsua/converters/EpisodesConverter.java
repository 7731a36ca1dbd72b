/*
 * Reads an HTML page, finds the episode links and builds an Episodes list. Each entry holds the
 * link, the season and episode numbers taken from that link, and a title read from inside the same
 * anchor.
 */
package dkc.video.services.simpsonsua.converters;

import android.text.TextUtils;

import dkc.video.services.simpsonsua.Episodes;
import dkc.video.services.simpsonsua.SimpsonsEpisodeInfo;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import retrofit2.Converter;

public class EpisodesConverter implements Converter<ResponseBody, Episodes> {
    /**
     * Group 1 is the number before "sezon" and group 2 the number before "seriya". For example,
     * "...-3-sezon-12-seriya" gives season 3, episode 12.
     */
    private static java.util.regex.Pattern episodePattern = Pattern.compile("-(\\d+)-sezon-(\\d+)-seriya", Pattern.DOTALL);

    @Override
    public Episodes convert(ResponseBody value) throws IOException {
        Episodes episodes = new Episodes();
        String html = value.string();
        Element doc = Jsoup.parse(html);
        if (doc != null) {

            for (Element e : doc.select(".movie_item figure a")) {
                String frame = e.attr("href");
                // Anchors with no href, or whose href does not match, are skipped. The list can
                // come back empty, but never null.
                if (TextUtils.isEmpty(frame)) continue;
                Matcher m = episodePattern.matcher(frame);
                if (!m.find()) continue;

                SimpsonsEpisodeInfo ei = new SimpsonsEpisodeInfo();
                ei.setFrameUrl(frame);
                ei.setSeason(Integer.parseInt(m.group(1)));
                ei.setEpisode(Integer.parseInt(m.group(2)));

                // The title is the joined text of the matching elements inside the anchor, and it
                // is empty when none exist.
                ei.setTitle(e.select(".description_popup .nazva").text());
                episodes.add(ei);
            }
        }
        return episodes;
    }
}
