package dkc.video.services.hdrezka.converters

import android.text.TextUtils
import dkc.video.services.hdrezka.Profile
import java.io.IOException
import okhttp3.ResponseBody
import retrofit2.Converter

internal class ProfileConverter : Converter<ResponseBody, Profile> {

    @Throws(IOException::class)
    override fun convert(responseBody: ResponseBody): Profile {
        // Any exception is caught and logged, so a Profile is always returned, possibly with no
        // fields set.
        val profile = Profile()
        try {
            val html = responseBody.string()
            val doc = org.jsoup.a.a(html)
            if (doc != null) {
                val userId = doc.O0("#member_user_id").U0()
                // A digits-only id too large for Int throws in toInt, which leaves the profile
                // empty.
                if (!userId.isNullOrBlank() && TextUtils.isDigitsOnly(userId)) {
                    profile.userId = userId.toInt()
                    profile.email = doc.O0("#email").U0()
                    profile.login = doc.N0("meta[property=\"og:title\"]").a("content")
                }
            }
        } catch (e: Exception) {
            n.a.a.e(e)
        }
        return profile
    }
}
