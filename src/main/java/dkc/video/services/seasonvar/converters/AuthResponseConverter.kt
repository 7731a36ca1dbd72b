/*
 * Reads a logged-in HTML page from a Retrofit response body with Jsoup and fills
 * SourceInfo.Details from the header menu. The result is an authorized SourceInfo(true, details)
 * only when the menu title is non-blank and a profile link supplies a non-blank label; every other
 * page gives the default SourceInfo().
 */
package dkc.video.services.seasonvar.converters

import dkc.video.services.entities.SourceInfo
import java.io.IOException
import okhttp3.ResponseBody
import org.jsoup.Jsoup
import retrofit2.Converter

class AuthResponseConverter : Converter<ResponseBody, SourceInfo> {
    /**
     * The first group holds the digits after "profile/", matched case-insensitively; for
     * "/user/profile/123/" it is "123".
     */
    private val profileKeyPattern by lazy { "profile/(\\d+)".toRegex(RegexOption.IGNORE_CASE) }

    @Throws(IOException::class)
    override fun convert(responseBody: ResponseBody): SourceInfo {
        val doc = Jsoup.parse(responseBody.string(), "UTF-8")
        if (doc != null) {
            val title = doc.select(".headmenu-title").text()
            // A blank title means no user menu, so details stays null and the default result is
            // returned.
            val details = title.takeIf { it.isNotBlank() }?.let {
                SourceInfo.Details().apply {
                    it.trim().also {
                        referer = it
                        url = it
                    }
                    doc.select(".headmenu-ul li a").forEach {
                        val href = it.attr("href")
                        if (href.isNotBlank()) {
                            if (href.contains("/premium", true) && it.text().contains("премиум активен", true))
                                language = it.text().trim()
                            if (href.contains("/profile", true)) {
                                profileKeyPattern.find(href)?.groupValues?.get(1)
                                        ?.also { if (it.isNotBlank()) label = it }
                            }
                        }
                    }
                    // userAgent is set to an avatar image URL built from the label, so it stays
                    // unset when no profile link was found.
                    label?.also {
                        if (it.isNotBlank())
                            userAgent = "http://cdn.seasonvar.ru/avatar/$label.jpg"
                    }
                }
            }
            details?.also { if (!it.label.isNullOrBlank())
                return SourceInfo(true, it)
            }
        }
        return SourceInfo()
    }
}
