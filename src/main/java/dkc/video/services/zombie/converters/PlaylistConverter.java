/*
 * Pulls a playlist from an HTML page. It finds the object literal passed to makePlayer(...) in the
 * page script, trims it until Gson can read it as a ZombiePlaylistConfig, and returns its
 * playlist. Any parse problem is logged, and an empty ZombiePlaylistObj is returned instead of
 * null.
 */
package dkc.video.services.zombie.converters;

import timber.log.Timber;
import com.google.gson.Gson;

import dkc.video.services.zombie.model.ZombiePlaylistConfig;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class PlaylistConverter implements Converter<ResponseBody, ZombiePlaylistConfig.ZombiePlaylistObj> {
    /**
     * The capture group is the brace-delimited argument of makePlayer. Because of [^;]+ the object
     * cannot contain a semicolon, and DOTALL lets it span lines.
     */
    private static final Pattern pattern = Pattern.compile("makePlayer\\((\\{[^;]+\\})\\);", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

    @Override
    public ZombiePlaylistConfig.ZombiePlaylistObj convert(ResponseBody value) throws IOException {
        ZombiePlaylistConfig.ZombiePlaylistObj result = new ZombiePlaylistConfig.ZombiePlaylistObj();
        // Reading the body happens outside the try, so network or read errors still propagate as
        // IOException.
        String html = value.string();
        try {
            Matcher m = pattern.matcher(html);
            if (m.find()) {
                String foundResult = m.group(1);
                if (foundResult != null) {
                    // drop the longDownload entry and trailing commas so the object parses as JSON
                    foundResult = foundResult.replaceAll("longDownload:[^\\}]+\\}", "}").replaceAll(",\\s+\\}", "}");
                    ZombiePlaylistConfig data = new Gson().fromJson(foundResult, ZombiePlaylistConfig.class);
                    if (data != null && data.playlist != null) {
                        result = data.playlist;
                    }
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }
        return result;
    }
}
