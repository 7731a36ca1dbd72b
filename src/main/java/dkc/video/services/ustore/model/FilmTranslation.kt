/*
 * Immutable id and name pair, protected from code shrinking by @Keep.
 */
package dkc.video.services.ustore.model

import androidx.annotation.Keep

@Keep
data class FilmTranslation(val id: String, val name: String)
