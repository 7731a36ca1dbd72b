/*
 * Works out a film's shown title and its other names from the film, its refs and the UI locale.
 * displayName picks one title. altNames calls displayName first, gathers every candidate name, and
 * drops blanks, repeats and the shown title. altNamesLine joins that list. displayName can blank
 * refs.title, so altNames skips that title afterwards.
 */
@file:JvmName("AltNames")

package app.film.text

import android.content.Context
import app.i18n.LocaleHelper
import dkc.video.services.ServiceUtils
import dkc.video.services.entities.Film
import dkc.video.services.entities.FilmWithRefs as FilmDetails

/**
 * Основное отображаемое имя: [FilmDetails.getRefs] title (если оригинальное название
 * не начинается с него), при украинской локали — ukr_title; берётся первое из разделённых имён.
 */
fun Film.displayName(context: Context?): String {
    val isUkrainian = if (context != null) LocaleHelper.isUkrainian(context) else false
    var displayName = getName()

    if (this is FilmDetails) {
        if (refs != null && !refs.title.isNullOrBlank()) {
            // A refs.title that the original name starts with, ignoring case, is cleared on the
            // shared refs object, so the base name is used instead. For example, original name
            // "Alien: Covenant" with title "alien" clears the title.
            if (!originalName.isNullOrBlank()
                && originalName.startsWith(refs.title, true)
            ) {
                refs.title = ""
            }
            if (!refs.title.isNullOrBlank()) {
                displayName = refs.title
            }
        }
        // Under a Ukrainian locale, a non-blank ukr_title wins over both earlier choices.
        if (isUkrainian && refs != null && !refs.ukr_title.isNullOrBlank()) {
            displayName = refs.ukr_title
        }
    }
    // Only the first split name is shown; a null or empty split gives an empty string.
    val displayNamePool = ServiceUtils.splitNames(displayName)
    if (!displayNamePool.isNullOrEmpty()) {
        return displayNamePool[0]
    }
    return ""
}

/**
 * Все альтернативные имена без пустых, повторов и основного имени [displayName].
 */
fun Film.altNames(context: Context?): List<String> {
    val displayName = this.displayName(context)
    val isUkrainian = if (context != null) LocaleHelper.isUkrainian(context) else false
    val altNames = ArrayList<String>()
    val altFilteredPool: MutableList<String> = ArrayList()
    // Для источника 6 альтернативные имена берутся только при украинской локали.
    if (6 != sourceId || isUkrainian) {
        altNames.addAll(ServiceUtils.splitNames(getAltNames()))
    }
    if (this is FilmDetails) {
        if (refs != null && !refs.title.isNullOrBlank() && !altFilteredPool.contains(
                refs.title
            )
        )
            altNames.addAll(ServiceUtils.splitNames(refs.title))
    }
    altNames.addAll(ServiceUtils.splitNames(getName()))
    if (this is FilmDetails) {
        if (refs != null && !refs.etitle.isNullOrBlank() && !altFilteredPool.contains(
                refs.etitle
            )
        )
            altNames.addAll(ServiceUtils.splitNames(refs.etitle))
    }
    altNames.addAll(ServiceUtils.splitNames(getOriginalName()))
    if (!altNames.isNullOrEmpty()) {
        // Order follows the adds above. The shown title is compared ignoring case, but repeats
        // only match exactly, so ["Дюна", "Dune", "Dune"] with shown title "дюна" gives ["Dune"].
        for (name in altNames) {
            if (!name.isBlank() && !displayName.equals(name, true)
                && !altFilteredPool.contains(name)
            ) altFilteredPool.add(name)
        }
    }
    return altFilteredPool
}

/**
 * Альтернативные имена одной строкой через « / ».
 */
fun Film.altNamesLine(context: Context?): String {
    return altNames(context).joinToString(" / ")
}
