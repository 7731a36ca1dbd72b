/*
 * Holds one trailer record in which every field is a nullable string; @Keep stops shrinking tools
 * from renaming or removing it, so the snake_case property names stay as written.
 */
package dkc.video.services.kinorium

import androidx.annotation.Keep

@Keep
data class Trailer(
    val link: String?,
    val language: String?,
    val height: String?,
    val preview: String?,
    val runtime: String?,
    val movie_id: String?,
    val source: String?,
    val source_id: String?,
    val title: String?,
    val type: String?,
    val trailer_id: String?
)
