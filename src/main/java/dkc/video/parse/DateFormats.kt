package dkc.video.parse

import java.text.DateFormatSymbols
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The date formats the services' pages and APIs use, behind DateUtils. Month names are read in
 * Russian, as the sites write them.
 */
private val siteLocale = Locale("ru", "RU")

internal fun localeImpl(): Locale = siteLocale

/** Shown dates, "15.12.2020". */
internal fun dateFormatImpl(): SimpleDateFormat = SimpleDateFormat("dd.MM.yyyy", siteLocale)

/** Timestamps with zone, "2020-12-15 21:30:00 +0000". */
internal fun timeFormatImpl(): SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", siteLocale)

/** Tracker list dates, "15.12.2020" (a trailing time is ignored). */
internal fun shortDateFormatImpl(): SimpleDateFormat = SimpleDateFormat("dd.MM.yyyy", siteLocale)

/** API dates with time, "2020-12-15 21:30:00". */
internal fun longDateFormatImpl(): SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", siteLocale)

/**
 * Upload dates with a short month name as tracker lists write it, "15 Дек 20" (three letters, no
 * dot, which the platform's own Russian names differ from).
 */
internal fun fileDateFormatImpl(): SimpleDateFormat {
    val symbols = DateFormatSymbols(siteLocale)
    symbols.shortMonths = arrayOf("Янв", "Фев", "Мар", "Апр", "Май", "Июн", "Июл", "Авг", "Сен", "Окт", "Ноя", "Дек")
    return SimpleDateFormat("dd MMM yy", symbols)
}

internal fun formatDateImpl(time: Long, format: SimpleDateFormat): String = format.format(time)

/**
 * Milliseconds, or 0 when the text does not fit the format.
 */
internal fun parseDateImpl(s: String, format: SimpleDateFormat): Long {
    return try {
        format.parse(s.trim())?.time ?: 0L
    } catch (e: ParseException) {
        0L
    }
}

/**
 * Tries the API, plain ISO ("2020-12-15") and shown date formats in turn; 0 when none fits.
 */
internal fun parseDateDefaultImpl(s: String): Long {
    val formats = listOf(longDateFormatImpl(), SimpleDateFormat("yyyy-MM-dd", siteLocale), dateFormatImpl(), fileDateFormatImpl())
    for (format in formats) {
        val time = parseDateImpl(s, format)
        if (time > 0) return time
    }
    return 0L
}
