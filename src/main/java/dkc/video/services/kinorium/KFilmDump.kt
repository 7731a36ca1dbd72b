/*
 * Bundles two optional KFilmDumpInfo values, ru and uk, with reference ids; refSourceId defaults
 * to 0.
 */
package dkc.video.services.kinorium

import androidx.annotation.Keep

@Keep
data class KFilmDump(
    val ru: KFilmDumpInfo? = null,
    val uk: KFilmDumpInfo? = null,
    val refSourceId: Int? = 0,
    val refFilmId: String? = null,
)
