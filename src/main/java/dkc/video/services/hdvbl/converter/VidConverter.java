/*
 * Parses an iframe HTML page into a Vid by reading the JSON in the data-config attribute of the
 * first element matching either player selector.
 */
package dkc.video.services.hdvbl.converter;

import android.text.TextUtils;

import com.google.gson.Gson;

import dkc.video.services.hdvbl.model.Vid;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import retrofit2.Converter;

public class VidConverter implements Converter<ResponseBody, Vid> {
    @Override
    public Vid convert(ResponseBody value) throws IOException {
        // string() reads the whole body and closes it, so the body can be read only once.
        Element html = Jsoup.parse(value.string());
        if (html != null) {
            Element player = html.selectFirst("div.flowplayer,div#nativeplayer");
            if (player != null) {
                String json = player.attr("data-config");
                if (!TextUtils.isEmpty(json)) {
                    Gson m = new Gson();
                    try {
                        return m.fromJson(json, Vid.class);
                    } catch (Exception e) {
                        // Malformed player config: fall back to an empty Vid
                    }
                }
            }
        }
        // A page with no player element, an empty attribute or bad JSON yields an empty Vid rather
        // than null, and the HLS filter in the service then drops it.
        return new Vid();
    }
}
