package dkc.video.services.kinolive

import android.content.Context
import app.settings.AppSettings
import dkc.video.services.VideoUtils

/**
 * Link helpers of the kino-live pages. init keeps the scheme of the configured "kinolive" url,
 * which the host setting alone loses; protocol-relative links get it.
 */
class Urls {
    companion object {
        private var scheme = "http"

        fun init(context: Context?) {
            val url = AppSettings.getSourceUrl(context, "kinolive")
            if (url != null) scheme = url.scheme()
        }

        fun fixUrl(url: String?): String? {
            if (url.isNullOrBlank()) return url
            val u = url.trim()
            return if (u.startsWith("//")) "$scheme:$u" else u
        }

        fun resolveUrlDefault(url: String?): String? =
            VideoUtils.resolveUrl(fixUrl(url), KinoLiveService.getBaseUrl())
    }
}
