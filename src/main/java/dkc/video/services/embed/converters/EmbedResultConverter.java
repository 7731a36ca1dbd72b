/*
 * Turns an HTML player page into an EmbedResult by pulling out the first quoted file value with a
 * regex and passing it to PlayerJSUtils. The subtitle value is looked for only after a file value
 * is found. A page with no match gives an empty result, not null.
 */
package dkc.video.services.embed.converters;

import dkc.video.services.embed.EmbedResult;
import dkc.video.services.entities.VideoStream;
import dkc.video.services.playerjs.PlayerJSUtils;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class EmbedResultConverter implements Converter<ResponseBody, EmbedResult> {
    /**
     * Matches file: or file": and one optional space, then captures up to the next double quote.
     * For example, file: "a.mp4" captures a.mp4.
     */
    private static Pattern filePattern = Pattern.compile("file\"?:\\s?\"([^\"]+)", Pattern.DOTALL);
    /**
     * Unlike filePattern, this allows no space after the colon, so subtitle: "x" does not match.
     */
    private static Pattern subtitlePattern = Pattern.compile("subtitle\"?:\"([^\"]+)", Pattern.DOTALL);

    @Override
    public EmbedResult convert(ResponseBody value) throws IOException {
        EmbedResult embedResult = new EmbedResult();
        // string() reads the whole body, so the body can be consumed only once here.
        String html = value.string();
        Matcher matcher = filePattern.matcher(html);
        if (matcher.find()) {
            String data = matcher.group(1);
            List<VideoStream> streams = PlayerJSUtils.parseStreams(data);
            if (streams != null) {
                embedResult.getStreams().addAll(streams);
            }
            // Runs only inside the file branch, so a page without a file value yields no subtitles
            // even if it has one.
            matcher = subtitlePattern.matcher(html);
            if (matcher.find()) {
                data = matcher.group(1);
                List<String> subList = PlayerJSUtils.parseNames(data);
                if (subList.size() > 0) {
                    embedResult.getSubtitles().addAll(subList);
                }
            }
        }
        return embedResult;
    }
}
