/*
 * Parses a frames page into a Frames list holding the normalized src of each .frames_list .frame
 * .frame_image element. Any failure while reading or parsing is swallowed, and whatever was
 * collected so far is returned, possibly empty.
 */
package dkc.video.services.filmix.converters;

import dkc.video.services.filmix.FilmixUtils;
import dkc.video.services.filmix.model.Frames;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import retrofit2.Converter;

public class FramesConverter implements Converter<ResponseBody, Frames> {

    @Override
    public Frames convert(ResponseBody response) throws IOException {
        Frames result = new Frames();
        // Exceptions from reading the body or from normalizeUrl stop the loop but still return the
        // partial list.
        try {
            Document doc = Jsoup.parse(response.string());
            Elements nms = doc.select(".frames_list .frame .frame_image");
            for (Element n : nms) {
                String src = FilmixUtils.normalizeUrl(n.attr("src"));
                result.add(src);
            }
        } catch (Exception ignored) {
        }
        return result;
    }
}
