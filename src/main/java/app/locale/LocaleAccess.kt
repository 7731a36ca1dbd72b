/*
 * Lets a holder swap and read the Locale it currently uses.
 */
package app.locale

import java.util.Locale

interface LocaleAccess {
    fun setLocale(locale: Locale)
    fun getLocale(): Locale
}
