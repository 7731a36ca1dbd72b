/*
 * Builds a PlayerInfo from a show page. The title comes from the poster heading, and the frame URL
 * list gets the src of each iframe inside the four player containers, in document order.
 */
package dkc.video.services.simpsonsua.converters;

import android.text.TextUtils;

import dkc.video.services.simpsonsua.PlayerInfo;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import retrofit2.Converter;

public class ShowConverter implements Converter<ResponseBody, PlayerInfo> {
    @Override
    public PlayerInfo convert(ResponseBody value) throws IOException {
        PlayerInfo playerInfo = new PlayerInfo();
        String html = value.string();
        Element doc = Jsoup.parse(html);
        if (doc != null) {
            playerInfo.setTitle(doc.select(".poster > h2").text());

            for (Element player : doc.select("#Player1 iframe,#Player2 iframe,#Player3 iframe,#Player4 iframe")) {
                String src = player.attr("src");
                if (TextUtils.isEmpty(src)) continue;
                // When two players share the same src, it is added once and keeps its first
                // position.
                if (!playerInfo.getFrameUrls().contains(src)) {
                    playerInfo.getFrameUrls().add(src);
                }
            }
        }

        return playerInfo;
    }
}
