package app.video.network

import android.content.Context
import android.webkit.WebSettings

/**
 * User-Agent values the app sends. DEFAULT is a mobile browser's and is replaced by the device's own
 * WebView agent once [init] has run; BROWSER is a desktop browser's, for pages that serve players only
 * to desktops.
 */
enum class UserAgent(var value: String) {
    DEFAULT("Mozilla/5.0 (Linux; Android 10; K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/88.0.4324.152 Mobile Safari/537.36"),
    BROWSER("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/88.0.4324.152 Safari/537.36");

    companion object {
        fun init(context: Context) {
            try {
                val agent = WebSettings.getDefaultUserAgent(context)
                if (!agent.isNullOrEmpty()) DEFAULT.value = agent
            } catch (e: Exception) {
                // no WebView on this device: the built-in value stays
            }
        }
    }
}
