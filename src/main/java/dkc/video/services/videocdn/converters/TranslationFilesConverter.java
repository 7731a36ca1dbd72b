/*
 * Turns an HTML page into an IframeResponse that holds a translation id and a list of
 * season/episode sources. convert takes the value of the #translation_id element and uses it as a
 * key into the JSON object stored in the #files element. The entry found there is either a JSON
 * array, or a string starting with "#0" that PlayerJSUtils.decodeUrl turns into array text.
 * parseFiles then turns the array's items into IframeSource entries. Parse errors are swallowed,
 * so callers get a partly filled or empty response instead of an exception.
 */
package dkc.video.services.videocdn.converters;

import android.text.TextUtils;

import dkc.video.services.playerjs.PlayerJSUtils;
import dkc.video.services.videocdn.model.IframeResponse;
import dkc.video.services.videocdn.model.IframeSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import retrofit2.Converter;

public class TranslationFilesConverter implements Converter<ResponseBody, IframeResponse> {
    /**
     * find() accepts the digit pair anywhere in the id, so an id such as "s3_7" gives season 3 and
     * episode 7.
     */
    private static final Pattern ID_PATTERN = Pattern.compile("(\\d+)_(\\d+)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /**
     * A null array gives an empty list. Each item has its own try block, so a non-object item, a
     * missing field or a number too large for int skips only that item. Items whose id has no
     * digits_digits pair are dropped.
     */
    private List<IframeSource> parseFiles(JSONArray files) {
        List<IframeSource> result = new ArrayList<>();
        if (files != null) {
            for (int i = 0; i < files.length(); i++)
                try {
                    JSONObject item = files.getJSONObject(i);
                    if (item != null && item.has("id")) {
                        String sid = item.getString("id");
                        if (item.has("file")) {
                            String file = item.getString("file");
                            if (!TextUtils.isEmpty(sid) && !TextUtils.isEmpty(file)) {
                                Matcher m = ID_PATTERN.matcher(sid);
                                if (m.find()) {
                                    IframeSource s = new IframeSource();
                                    s.season = Integer.parseInt(m.group(1));
                                    s.episode = Integer.parseInt(m.group(2));
                                    s.file = file;
                                    result.add(s);
                                }
                            }
                        }
                    }
                } catch (Exception e) {}
        }
        return result;
    }

    @Override
    public IframeResponse convert(ResponseBody response) throws IOException {
        IframeResponse vid = new IframeResponse();
        // The whole body is read into memory here, and it can only be read once.
        String json = response.string();
        Element doc = Jsoup.parse(json);
        if (doc != null) {
            vid.translationId = doc.select("#translation_id").val();
            if (!TextUtils.isEmpty(vid.translationId)) {
                // A page without a #files element yields text that is not valid JSON, and the
                // JSONObject constructor's exception lands in the outer catch.
                String sfiles = doc.select("#files").val();
                if (sfiles != null) {
                    try {
                        JSONObject files = new JSONObject(sfiles);
                        if (files.has(vid.translationId)) {
                            Object transFiles = files.get(vid.translationId);
                            JSONArray allFiles = null;
                            if (transFiles instanceof JSONArray)
                                allFiles = (JSONArray) transFiles;
                            else {
                                String json_files = files.getString(vid.translationId);
                                // Only strings starting with "#0" are decoded. Any other string
                                // leaves allFiles null, so no sources are added.
                                if (!TextUtils.isEmpty(json_files) && json_files.startsWith("#0")) {
                                    String decoded = PlayerJSUtils.decodeUrl(json_files, null);
                                    allFiles = new JSONArray(decoded);
                                }
                            }

                            if (allFiles != null)
                                for (int i = 0; i < allFiles.length(); i++) {
                                    JSONObject item = allFiles.getJSONObject(i);
                                    if (item != null && item.has("id")) {
                                        String sid = item.getString("id");
                                        // The first item with an id but no "folder" key ends the
                                        // method after the whole array has been parsed as flat
                                        // files. Sources already added from earlier folder items
                                        // are kept.
                                        if (!item.has("folder")) {
                                            // No folders: the whole array is a flat list of files
                                            List<IframeSource> item_files = parseFiles(allFiles);
                                            vid.sources.addAll(item_files);
                                            return vid;
                                        } else {
                                            // Folder: collect its nested files
                                            JSONArray folders = item.getJSONArray("folder");
                                            // Each folder's nested array goes through the same id
                                            // and file rules as a flat list.
                                            List<IframeSource> item_files = parseFiles(folders);
                                            vid.sources.addAll(item_files);
                                        }
                                    }
                                }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        // Reached when there is no translation id, the entry is missing or cannot be decoded, the
        // array holds only folders, or a JSON error stopped the loop part way.
        return vid;
    }

}
