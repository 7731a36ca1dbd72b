/*
 * Reads the player's embed settings by scanning inline script text for three quoted assignments:
 * referer, token and type. Each field takes its first match only. A missing assignment leaves its
 * field untouched, so callers must handle a partly filled result.
 */
package dkc.video.services.videoframe.parse;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dkc.video.services.videoframe.VideoFrameEmbedInfo;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class VideoFrameTokenConverter implements Converter<ResponseBody, VideoFrameEmbedInfo> {
    private static Pattern refererPattern = Pattern.compile("referer\\s?=\\s?'([^']+)'", Pattern.DOTALL);
    /**
     * The pattern is unanchored, so any assignment whose name ends in token matches; for example,
     * xtoken = 'a' gives "a" if it comes first.
     */
    private static Pattern tokenPattern = Pattern.compile("token\\s?=\\s?'([^']+)'", Pattern.DOTALL);
    private static Pattern typePattern = Pattern.compile("type\\s?=\\s?'([^']+)'", Pattern.DOTALL);

    @Override
    public VideoFrameEmbedInfo convert(ResponseBody value) throws IOException {
        VideoFrameEmbedInfo result = new VideoFrameEmbedInfo();
        String body = value.string();
        Matcher m = refererPattern.matcher(body);
        if (m.find()) {
            result.setReferer(m.group(1));
        }
        m = tokenPattern.matcher(body);
        if (m.find()) {
            result.setToken(m.group(1));
        }
        m = typePattern.matcher(body);
        if (m.find()) {
            result.setType(m.group(1));
        }
        return result;
    }
}
