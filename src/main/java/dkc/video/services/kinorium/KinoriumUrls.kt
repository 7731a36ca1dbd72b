/*
 * Builds Kinorium film page URLs on the ua or ru host and checks candidate film ids.
 */
package dkc.video.services.kinorium

import android.text.TextUtils

class KinoriumUrls {
    companion object {

        fun buildUrl(id: String, useUa: Boolean): String {
            return "https://${if (useUa) "ua." else "ru."}kinorium.com/$id/"
        }

        /**
         * True only for a non-blank, all-digit id above zero, so "123" passes while "0" and "12a"
         * fail.
         */
        fun isValidId(id: String?): Boolean {
            return !(id == null || id.isBlank()) &&
                    TextUtils.isDigitsOnly(id) && id.toLong() > 0
        }
    }
}
