/*
 * Reads the account profile page into a SourceInfo.Details. User fields are filled only when the
 * page has the profile settings form, while the pro level is always set to "2", "1" or "0" from
 * flags anywhere in the raw HTML.
 */
package dkc.video.services.filmix.converters;

import dkc.video.services.VideoUtils;
import dkc.video.services.entities.SourceInfo;
import dkc.video.services.filmix.FilmixUtils;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import retrofit2.Converter;

public class ProfileConverter implements Converter<ResponseBody, SourceInfo.Details> {
    @Override
    public SourceInfo.Details convert(ResponseBody value) throws IOException {
        String html = value.string();
        SourceInfo.Details details = new SourceInfo.Details();
        // The site URL serves as the base URI so the avatar src can be made absolute below.
        Element doc = Jsoup.parse(html, FilmixUtils.getSiteUrl());
        Element settingsForm = doc.select("form.profile-settings").first();
        if (settingsForm != null) {
            Element urlUser = doc.select(".login .user-profile").first();
            if (urlUser != null) {
                // Stores the displayed user name through setCookies and the absolute avatar URL
                // through setUserAgent.
                details.setCookies(urlUser.select(".user-name").text());
                details.setUserAgent(VideoUtils.resolveUrl(urlUser.select("img.avatar").attr("src"), FilmixUtils.getSiteUrl()));
            }

            details.setUrl(settingsForm.attr("data-login"));
            details.setLabel(settingsForm.attr("data-id"));
            // The email input's value goes into the referer field.
            details.setReferer(doc.select("#settings input[type=email]").attr("value"));
        }

        // pro level is read from the user_data flags in the page
        if (html.contains("is_user_pro_plus: 1"))
            details.setLanguage("2");
        else if (html.contains("is_user_pro: 1"))
            details.setLanguage("1");
        else
            details.setLanguage("0");

        return details;
    }
}
