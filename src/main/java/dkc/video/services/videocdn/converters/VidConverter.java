/*
 * Reads an HTML page into a Vid by copying the values of the #videoType, #translation_id, #title
 * and #cuid elements. It then stores, as undecoded text, the #files JSON entry keyed by the
 * translation id.
 */
package dkc.video.services.videocdn.converters;

import android.text.TextUtils;

import dkc.video.services.videocdn.model.Vid;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import retrofit2.Converter;

public class VidConverter implements Converter<ResponseBody, Vid> {

    @Override
    public Vid convert(ResponseBody response) throws IOException {
        Vid vid = new Vid();
        String json = response.string();
        Element doc = Jsoup.parse(json);
        if (doc != null) {
            vid.videoType = doc.select("#videoType").val();
            vid.translation_id = doc.select("#translation_id").val();
            vid.title = doc.select("#title").val();
            vid.cuid = doc.select("#cuid").val();

            // The files lookup needs the translation id as its key, so an empty id leaves files
            // unset.
            if (!TextUtils.isEmpty(vid.translation_id)) {
                String sfiles = doc.select("#files").val();
                if (sfiles != null) {
                    try {
                        // Invalid or missing #files JSON is caught, and the other fields read
                        // above are still returned.
                        JSONObject files = new JSONObject(sfiles);
                        if (files.has(vid.translation_id)) {
                            vid.files = files.getString(vid.translation_id);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        return vid;
    }
}
