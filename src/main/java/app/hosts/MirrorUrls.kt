/*
 * Reads mirror base URLs for two services from AppConfig. readServiceUrl keeps only the scheme and
 * host, dropping any port, path or query. It returns an empty string when the key is blank or
 * HttpUrl cannot parse the value.
 */
@file:JvmName("MirrorUrls")

package app.hosts

import android.content.Context
import com.peldavel.conf.AppConfig
import okhttp3.HttpUrl

// Read host "WebService" configured mirror URLs

fun getFilmixUrl(context: Context): String {
    return readServiceUrl(context, "FILMIX_WS")
}

private fun readServiceUrl(context: Context, key: String): String {
    val hostData = AppConfig.getString(context, key, "")
    if (!hostData.isNullOrBlank()) {
        val hostUri = HttpUrl.parse(hostData)
        if (hostUri != null) return hostUri.scheme() + "://" + hostUri.host()
    }
    return ""
}

fun getHdrezkaUrl(context: Context): String {
    return readServiceUrl(context, "HDREZKA_WS")
}
