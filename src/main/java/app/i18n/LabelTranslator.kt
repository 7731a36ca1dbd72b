/*
 * Replaces label strings with entries from a second resource array when the preferred language is
 * Ukrainian. translate looks up one value in a cache that is filled on first use, and
 * translateList splits a comma-separated string and translates each part. translateRefs and
 * translateFilm apply these lookups to the genre and country fields of films. The cache belongs to
 * the instance and is built on the first lookup that has a context, then reused.
 */
package app.i18n

import android.content.Context
import android.text.TextUtils
import dkc.video.beta_vbox.R
import dkc.video.services.entities.Film
import dkc.video.services.entities.FilmRef
import dkc.video.services.hdrezka.HdrezkaFilmDetails
import java.util.Locale
import kotlin.math.min

class LabelTranslator {
    private val labels: MutableMap<String, String> = HashMap()

    /**
     * Fills the cache only while it is empty. Each labels_ru entry, lowercased, becomes the key
     * for the labels_uk entry at the same index, and extra entries in the longer array are
     * ignored. If this yields no entries, the cache stays empty and the arrays are read again on
     * the next call.
     */
    private fun loadLabels(context: Context?): MutableMap<String, String> {
        if (labels.keys.size == 0 && context != null) {
            val ru = context.resources.getStringArray(R.array.labels_ru)
            val ua = context.resources.getStringArray(R.array.labels_uk)
            for (i in 0 until min(ru.size, ua.size)) {
                labels[ru[i].lowercase(Locale.getDefault())] = ua[i]
            }
        }
        return labels
    }

    /**
     * Parts come back trimmed even when no translation is found, because translate returns its own
     * argument as the fallback. For example, "a , b" with no matches becomes "a, b", joined with a
     * single space after each comma.
     */
    fun translateList(value: String?, context: Context?): String? = if (value.isNullOrEmpty() || context == null) {
        value
    } else {
        val values = value.split(",").toTypedArray()

        for (i in values.indices) {
            values[i] = translate(values[i].trim { it <= ' ' }, context) ?: values[i]
        }

        TextUtils.join(", ", values)
    }

    /**
     * Hdrezka details keep genres and countries as FilmRef lists that are renamed in place. Other
     * films keep them as comma-separated strings, which are replaced.
     */
    fun translateFilm(film: Film?, context: Context?) = when {
        film == null || context == null -> Unit
        film is HdrezkaFilmDetails -> {
            translateRefs(film.genres, context)
            translateRefs(film.countries, context)
        }
        else -> {
            film.genre = translateList(film.genre, context)
            film.country = translateList(film.country, context)
        }
    }

    fun translateRefs(refs: ArrayList<FilmRef>?, context: Context?) {
        refs?.forEach { it.name = translate(it.name, context) }
    }

    /**
     * Returns null only for null input. Blank input, a missing context or a non-Ukrainian
     * preference return the input unchanged. Otherwise the value is tried as given, then
     * lowercased, and the input is returned when neither key exists.
     */
    fun translate(value: String?, context: Context?): String? = when {
        value == null -> null
        value.trim { it <= ' ' }.isEmpty() || context == null || !LocaleHelper.isUkrainian(context) -> value
        else -> {
            // keys are lowercase, so only an exact match keeps the translation lowercase
            var exactMatch = false
            val map: Map<String, String?> = loadLabels(context)
            var result: String? = null

            if (map.containsKey(value)) {
                exactMatch = true
                result = map[value]
            } else {
                val lc = value.lowercase(Locale.getDefault())
                if (map.containsKey(lc)) {
                    result = map[lc]
                }
            }
            if (exactMatch && result != null) {
                result = if (exactMatch) result.lowercase(Locale.getDefault()) else result
            }
            result ?: value
        }
    }
}
