/*
 * Keeps one login state for the whole process, on an instance created lazily and reached through
 * the companion. The companion's functions write the key, token, auth token and credentials onto
 * that instance, and logout resets all of them to empty or null.
 */
package dkc.video.services.filmix.model.vidapi

import java.util.Locale

class FXVidLogin private constructor() {
    var key: String = ""
        set(v) {
            // Stored lowercased in the default locale, so reads never return the casing the caller
            // passed.
            field = v.lowercase(Locale.getDefault())
        }

    var token: String = ""
        set(v) {
            field = v.lowercase(Locale.getDefault())
        }

    var email: String? = null
    var password: String? = null
    var authToken: String = ""


    private fun reset() {
        authToken = ""
        key = ""
        token = ""
        email = null
        password = null
    }

    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so only one instance is created even when
         * first accessed concurrently.
         */
        private val instanceLazy by lazy { FXVidLogin() }
        fun getInstance(): FXVidLogin = instanceLazy

        fun logout() {
            getInstance().reset()
        }

        fun setAuthToken(token: String) {
            getInstance().authToken = token
        }

        fun login(key: String, token: String) {
            getInstance().key = key
            getInstance().token = token
        }

        fun setEmailAndPassword(login: String?, password: String?) {
            getInstance().email = login
            getInstance().password = password
        }
    }
}
