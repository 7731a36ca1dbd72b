package app.video.network

import android.content.Context
import android.net.ConnectivityManager

/** The device's network state, as the HTTP clients and startup checks read it. */
class Connection {
    companion object {
        private val IPV4 = Regex("^(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})$")

        private fun activeNetwork(context: Context) =
            (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.activeNetworkInfo

        fun isConnected(context: Context): Boolean = activeNetwork(context)?.isConnected == true

        /** An IPv4 literal, or an IPv6 one (anything with a colon). */
        fun isIpAddress(host: String): Boolean {
            if (host.contains(':')) return true
            val match = IPV4.matchEntire(host) ?: return false
            return match.groupValues.drop(1).all { it.toInt() <= 255 }
        }

        /** A one-line description of the active network for diagnostics. */
        fun describe(context: Context): String {
            val info = activeNetwork(context) ?: return "none"
            return "${info.typeName} ${info.subtypeName ?: ""} connected=${info.isConnected}".trim()
        }
    }
}
