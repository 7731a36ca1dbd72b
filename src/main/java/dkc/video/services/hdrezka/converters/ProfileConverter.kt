/*
 * Reads a profile page's HTML with Jsoup into a Profile, filling user id, email and login. Any
 * exception while reading or parsing is logged, and the Profile as first constructed is returned.
 */
package dkc.video.services.hdrezka.converters

import android.text.TextUtils
import dkc.video.services.hdrezka.Profile
import java.io.IOException
import okhttp3.ResponseBody
import org.jsoup.Jsoup
import retrofit2.Converter
import timber.log.Timber

internal class ProfileConverter : Converter<ResponseBody, Profile> {

    @Throws(IOException::class)
    override fun convert(responseBody: ResponseBody): Profile {
        val profile = Profile()
        try {
            val html = responseBody.string()
            val doc = Jsoup.parse(html)
            if (doc != null) {
                val userId = doc.selectFirst("#member_user_id").`val`()
                // Email and login are set only when the id is non-blank and all digits, so toInt
                // cannot fail on its format.
                if (!userId.isNullOrBlank() && TextUtils.isDigitsOnly(userId)) {
                    profile.userId = userId.toInt()
                    profile.email = doc.selectFirst("#email").`val`()
                    profile.login = doc.select("meta[property=\"og:title\"]").attr("content")
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
        return profile
    }
}
