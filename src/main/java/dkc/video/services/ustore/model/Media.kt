/*
 * Holds a mutable hash and contentId plus fixed film and playlist lists, all null by default.
 */
package dkc.video.services.ustore.model

import androidx.annotation.Keep

@Keep
data class Media(var hash: String? = null,
                 var contentId: String? = null,
                 val film: List<FilmTranslation>? = null,
                 val playlist: List<ShowTranslation>? = null)
