/*
 * Pairs a translate string with a two-level map from string keys to strings.
 */
package dkc.video.services.ustore.model

import androidx.annotation.Keep

@Keep
data class ShowTranslation(val translate: String,
                           val data: Map<String, Map<String, String>>)
