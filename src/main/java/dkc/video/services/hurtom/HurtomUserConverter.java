/*
 * Reads a user profile HTML page into a SourceInfo. It takes the values of the username, email and
 * user_id form inputs, plus a sid value found anywhere in the raw text. The info gets its details
 * and is marked enabled only when the user_id input has a non-empty value. Any failure is logged
 * and produces a disabled SourceInfo with no details.
 */
package dkc.video.services.hurtom;

import android.text.TextUtils;

import dkc.video.services.entities.SourceInfo;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import retrofit2.Converter;

import logging.core.ErrorLogger;

public class HurtomUserConverter implements Converter<ResponseBody, SourceInfo> {

    /**
     * Captures the ASCII letters and digits after "sid=", ignoring case; for example
     * "sid=ab12cd&x=1" gives "ab12cd".
     */
    private static final Pattern sidPattern =
            Pattern.compile("sid=([a-z0-9]+)", Pattern.MULTILINE | Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    @Override
    public SourceInfo convert(ResponseBody value) throws IOException {
        SourceInfo info = new SourceInfo();
        try {
            // The whole body is read as one string because the sid search below scans the raw
            // HTML, not just parsed elements.
            String html = value.string();
            Element root = Jsoup.parse(html);
            if (root == null)
                return info;
            SourceInfo.Details details = new SourceInfo.Details();
            // Values go into Details fields by position: username goes to url, email to referer
            // and user_id to label.
            Element input = root.selectFirst("input[name=username]");
            if (input != null)
                details.setUrl(input.val());
            input = root.selectFirst("input[name=email]");
            if (input != null)
                details.setReferer(input.val());
            input = root.selectFirst("input[name=user_id]");
            if (input != null)
                details.setLabel(input.val());
            // The label, taken from user_id, decides success; without it, everything read above is
            // discarded.
            if (!TextUtils.isEmpty(details.getLabel())) {
                Matcher matcher = sidPattern.matcher(html);
                // Only the first sid occurrence is used, and it is stored through setLanguage.
                if (matcher.find())
                    details.setLanguage(matcher.group(1));
                info.setDetails(details);
                info.setEnabled(true);
            }
        } catch (Exception e) {
            ErrorLogger.e(e);
        }
        return info;
    }
}
