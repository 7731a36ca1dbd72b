/*
 * Turns a response body into an UppodConfig.Pl by cutting the first {"playlist":[...]} block out
 * of the text and reading it with Gson. If no block is found or parsing throws, the exception is
 * logged and an empty Pl is returned, so parse problems never reach the caller.
 */
package dkc.video.services.seasonvar.converters;

import com.google.gson.Gson;

import dkc.video.services.UppodConfig;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import retrofit2.Converter;

import timber.log.Timber;

public class PlaylistConverter implements Converter<ResponseBody, UppodConfig.Pl> {

    /**
     * The lazy .*? stops at the first ]} after the opening, and DOTALL lets the block span line
     * breaks.
     */
    private static Pattern playlistPattern = Pattern.compile("\\{\"playlist\":\\[.*?\\]\\}", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

    @Override
    public UppodConfig.Pl convert(ResponseBody value) throws IOException {
        // The body is read in full here, and an IOException from reading it still propagates,
        // unlike errors in the parsing below.
        String json = value.string();
        try {
            Matcher m = playlistPattern.matcher(json);
            if (m.find()) {
                json = m.group(0);
                return new Gson().fromJson(json, UppodConfig.Pl.class);
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }
        return new UppodConfig.Pl();
    }
}
