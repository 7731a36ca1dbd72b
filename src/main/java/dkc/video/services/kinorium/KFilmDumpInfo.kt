/*
 * Pairs a parsed film page with its optional tooltip data, both defaulting to null.
 */
package dkc.video.services.kinorium

import androidx.annotation.Keep

@Keep
data class KFilmDumpInfo(
    val info: KinoriumFilm? = null,
    val tooltip: MovieTooltipFilm? = null
)
