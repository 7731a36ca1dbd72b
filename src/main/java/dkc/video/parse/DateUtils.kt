/*
 * Date and time helpers exposed as Java-callable statics. Each one forwards its arguments
 * unchanged to a matching implementation function and adds no caching, checks or conversion of its
 * own.
 */
package dkc.video.parse

import java.text.SimpleDateFormat
import java.util.Locale

object DateUtils {
    @JvmStatic
    fun formatDate(time: Long, format: SimpleDateFormat): String =
        formatDateImpl(time, format)

    @JvmStatic
    fun getDateFormat(): SimpleDateFormat = dateFormatImpl()

    @JvmStatic
    fun getTimeFormat(): SimpleDateFormat = timeFormatImpl()

    @JvmStatic
    fun getLocale(): Locale = localeImpl()

    @JvmStatic
    fun getShortDateFormat(): SimpleDateFormat = shortDateFormatImpl()

    @JvmStatic
    fun getLongDateFormat(): SimpleDateFormat = longDateFormatImpl()

    @JvmStatic
    fun getFileDateFormat(): SimpleDateFormat = fileDateFormatImpl()

    /**
     * The result for text that does not match the format comes from parseDateImpl, not from this
     * wrapper.
     */
    @JvmStatic
    fun parseDate(s: String, format: SimpleDateFormat): Long = parseDateImpl(s, format)

    @JvmStatic
    fun parseDateDefault(s: String): Long = parseDateDefaultImpl(s)
}
