/*
 * Extracts one MP4 address from a response by regex and wraps it in VideoStream2.
 */
package dkc.video.services.hdrezka.converters;

import dkc.video.services.hdrezka.VideoStream2;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class VideoStreamConverter implements Converter<ResponseBody, VideoStream2> {

    /**
     * Captures the text after a single quote up to the next quote, provided it contains ".mp4".
     */
    private static Pattern MP4_PATTERN = Pattern.compile("'([^']+\\.mp4[^']*)", Pattern.DOTALL);

    private VideoStream2 parseStreamUrl(String response) {
        Matcher matcher = MP4_PATTERN.matcher(response);
        String streamUrl = null;
        // The last match in the body wins. With no match, VideoStream2 receives null.
        while (matcher.find()){
            streamUrl = matcher.group(1);
        }
        return new VideoStream2(streamUrl);
    }

    @Override
    public VideoStream2 convert(ResponseBody body) throws IOException {
        return parseStreamUrl(body.string());
    }

}
