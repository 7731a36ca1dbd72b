/*
 * Reads a player page and takes the src of the first source element inside a video element as the
 * stream URL, resolved by resolveUrlDefault. If no such element exists, the returned KinoLiveVideo
 * has no stream URL.
 */
package dkc.video.services.kinolive.converters;

import dkc.video.services.kinolive.KinoLiveVideo;
import dkc.video.services.kinolive.Urls;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

import retrofit2.Converter;

public class VideoSourceConverter implements Converter<ResponseBody, KinoLiveVideo> {
    @Override
    public KinoLiveVideo convert(ResponseBody value) throws IOException {
        KinoLiveVideo video = new KinoLiveVideo();
        // The whole body is read into one string before parsing.
        Element document = Jsoup.parse(value.string());
        if (document != null) {
            Node video_source = document.select("video > source").first();
            if (video_source != null) {
                video.setStreamUrl(Urls.Companion.resolveUrlDefault(video_source.attr("src")));
            }
        }

        return video;
    }
}
