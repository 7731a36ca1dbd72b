package dkc.video.services.kinorium

import dkc.video.services.entities.Film
import dkc.video.services.entities.FilmWithRefs

fun Film.getKinoriumId(): String? {
    var result: String? = null
    // Invalid films always yield null.
    if (isValid) {
        // Films from Kinorium itself carry the Kinorium id as their own id
        if(sourceId == 54){
            result = id
        }
        else if (this is FilmWithRefs) {
            // Blank ref ids become null, so callers see only one absent state.
            result = refs?.kinorium.run { if(isNullOrBlank()) null else this }
        }
    }
    return result
}
