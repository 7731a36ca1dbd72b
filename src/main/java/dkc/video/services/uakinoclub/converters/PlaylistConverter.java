package dkc.video.services.uakinoclub.converters;

import android.text.TextUtils;

import dkc.video.services.uakinoclub.PlaylistResponse;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * Reads the playlists ajax answer: JSON whose "response" holds the playlist HTML. Every item with a
 * data-file goes under its data-voice translation.
 */
public class PlaylistConverter implements Converter<ResponseBody, PlaylistResponse> {

    @Override
    public PlaylistResponse convert(ResponseBody value) throws IOException {
        PlaylistResponse result = new PlaylistResponse();
        String body = value.string();
        try {
            JSONObject json = new JSONObject(body);
            String html = json.optString("response");
            if (TextUtils.isEmpty(html)) return result;
            Document doc = Jsoup.parse(html);
            for (Element item : doc.select("li[data-file]")) {
                String url = item.attr("data-file");
                if (TextUtils.isEmpty(url)) continue;
                if (url.startsWith("//")) url = "https:" + url;
                String voice = item.attr("data-voice");
                List<PlaylistResponse.PlaylistEpisode> episodes = result.getTranslations().get(voice);
                if (episodes == null) {
                    episodes = new ArrayList<>();
                    result.getTranslations().put(voice, episodes);
                }
                PlaylistResponse.PlaylistEpisode episode = new PlaylistResponse.PlaylistEpisode();
                episode.setName(item.text().trim());
                episode.setUrl(url);
                episodes.add(episode);
            }
        } catch (Exception ignored) {
        }
        return result;
    }
}
