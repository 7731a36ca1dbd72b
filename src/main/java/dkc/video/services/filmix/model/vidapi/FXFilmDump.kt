/*
 * Bundles a film's details, related films, images and per-season episode schedules, each optional
 * and null by default.
 */
package dkc.video.services.filmix.model.vidapi

import androidx.annotation.Keep

@Keep
data class FXFilmDump(
    val details: FXFimDetails? = null,
    var related: List<FXBaseFilm>? = null,
    val images: FXImages? = null,
    val episodes: Map<String, ShowSeasonSchedule>? = null,
)
