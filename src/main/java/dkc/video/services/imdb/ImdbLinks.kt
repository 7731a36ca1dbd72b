/*
 * Normalizes IMDb title ids to the tt prefix followed by at least seven digits, and builds title
 * page URLs from them. Null or blank input comes back unchanged.
 */
package dkc.video.services.imdb

import android.text.TextUtils

class ImdbLinks {

    companion object {

        @JvmName("normalize")
        fun normalizeImdbId(imdbId: String?): String? {
            var id = imdbId
            if (id.isNullOrBlank()) {
                return imdbId
            }
            // Bare numbers of four digits or fewer get no prefix or padding, so 1234 stays 1234.
            // 12345 becomes tt12345, and the loop then pads it to tt0012345.
            if (TextUtils.isDigitsOnly(id) && id.length > 4) {
                id = "tt$id"
            }
            if (id.startsWith("tt")) {
                // pad the numeric part with leading zeros up to 7 digits
                while (id!!.length < 9) {
                    id = id.replace("tt", "tt0")
                }
            }
            return id
        }

        fun toImdbUrl(id: String): String {
            return "https://www.imdb.com/title/" + normalizeImdbId(id) + "/"
        }

    }

}
