/*
 * Scrapes a text body for the first src:"..." entry and fills a SourceInfo from it. A body with no
 * match, or one whose handling throws, still yields a SourceInfo with nothing set instead of
 * failing the call.
 */
package dkc.video.services.ustore.converters;

import timber.log.Timber;
import dkc.video.services.VideoUtils;
import dkc.video.services.ustore.model.SourceInfo;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class SourceInfoConverter implements Converter<ResponseBody, SourceInfo> {
    /**
     * Group 1 is the whole quoted value, and groups 2 and 3 are its last two segments, which may
     * hold only lowercase letters and digits: for src:"/media/ab12/cd34", group 2 is ab12 and
     * group 3 is cd34.
     */
    private static final Pattern srcPattern = Pattern.compile("src:\"([^\"]+\\/([a-z0-9]+)\\/([a-z0-9]+))\"", Pattern.DOTALL | Pattern.MULTILINE);

    @Override
    public SourceInfo convert(ResponseBody body) throws IOException {
        SourceInfo info = new SourceInfo();
        String content = body.string();
        try {
            Matcher m = srcPattern.matcher(content);
            // Only the first match is used; later src entries are ignored.
            if (m.find()) {
                info.setSource(VideoUtils.normalizeUrl(m.group(1)));
                info.setHost(m.group(2));
                info.setPath(m.group(3));
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }

        return info;
    }
}
