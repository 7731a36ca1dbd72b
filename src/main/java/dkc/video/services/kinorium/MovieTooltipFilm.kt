/*
 * Holds tooltip fields, all nullable, with year, runtime, seasons and episodes kept as strings and
 * nested ratings, ages, countries, genres, cast and trailers in their own types.
 */
package dkc.video.services.kinorium

import androidx.annotation.Keep

@Keep
data class MovieTooltipFilm(
    val name: String?,
    val name_orig: String?,
    val year: String?,
    val poster: String?,
    val description: String?,
    val runtime: String?,
    val seasons: String?,
    val episodes: String?,
    val year_serial_b: String?,
    val ages: AgeRating?,
    val ratings: FilmRatings?,
    val country_list: List<Country>?,
    val genre_list: List<Genre>?,
    val cast: Cast?,
    val trailers: List<Trailer>?
)
