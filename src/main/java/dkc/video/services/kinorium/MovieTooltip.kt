/*
 * Wraps a tooltip response; fetchFilmDump destructures it to take result, which may be null.
 */
package dkc.video.services.kinorium

import androidx.annotation.Keep

@Keep
data class MovieTooltip(var result: MovieTooltipFilm?)
