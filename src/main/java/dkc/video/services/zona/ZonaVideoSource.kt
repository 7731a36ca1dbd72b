/*
 * Immutable record of five non-null strings, protected from shrinking by @Keep.
 */
package dkc.video.services.zona

import androidx.annotation.Keep

@Keep
data class ZonaVideoSource(
        val download_link_key: String,
        val kinopoisk_id : String,
        val id: String,
        val video_source_type_id: String,
        val video_content_type_id: String)
