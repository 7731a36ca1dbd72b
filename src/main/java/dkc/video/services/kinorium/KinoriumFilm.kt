/*
 * Extends Film with page fields: description, serial flag, an xcrf token and related film links.
 */
package dkc.video.services.kinorium

import dkc.video.services.entities.Film
import dkc.video.services.entities.FilmRef

class KinoriumFilm : Film() {
    var description: String? = null
    var isSerial: Boolean = false
    /**
     * fetchFilmDump sends this token with the tooltip request; when it is null or blank, that
     * request is skipped.
     */
    var xcrf: String? = null
    val filmLinks: MutableList<FilmRef> = mutableListOf()

    init {
        sourceId = 54
    }
}
