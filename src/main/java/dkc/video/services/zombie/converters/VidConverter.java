/*
 * Extracts video sources from an HTML player page. It locates the makePlayer(...) object literal,
 * cleans it into JSON, parses it as a ZombiePlayerConfig with Gson, and copies its source into a
 * new Vid through importData. On any failure it logs the error and returns an empty Vid.
 */
package dkc.video.services.zombie.converters;

import timber.log.Timber;
import com.google.gson.Gson;

import dkc.video.services.zombie.model.Vid;
import dkc.video.services.zombie.model.ZombiePlayerConfig;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class VidConverter implements Converter<ResponseBody, Vid> {
    /**
     * Same pattern as in PlaylistConverter: it captures the first brace-delimited makePlayer
     * argument that contains no semicolon.
     */
    private static final Pattern pattern = Pattern.compile("makePlayer\\((\\{[^;]+\\})\\);", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

    @Override
    public Vid convert(ResponseBody value) throws IOException {
        Vid result = new Vid();
        // The whole body is read into memory here. Read failures are outside the try and reach the
        // caller.
        String html = value.string();
        try {
            Matcher m = pattern.matcher(html);
            if (m.find()) {
                String foundResult = m.group(1);
                if (foundResult != null) {
                    // drop the longDownload entry and trailing commas so the object parses as JSON
                    foundResult = foundResult.replaceAll("longDownload:[^\\}]+\\}", "}").replaceAll(",\\s+\\}", "}");
                    ZombiePlayerConfig vidResult = new Gson().fromJson(foundResult, ZombiePlayerConfig.class);
                    // A config without a source block leaves the Vid as it was constructed,
                    // without imported data.
                    if (vidResult != null && vidResult.source != null) {
                        ZombiePlayerConfig.VidSources source = vidResult.source;
                        result.importData(source);
                    }
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }
        return result;
    }
}
