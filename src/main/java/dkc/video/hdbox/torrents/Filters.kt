package dkc.video.hdbox.torrents

import android.content.Context
import androidx.preference.PreferenceManager

/**
 * The torrent list filters, kept in the default preferences and shared by the whole app.
 */
class Filters private constructor() {
    private var seeded = false
    private var min = 0L
    private var max = 0L
    private var text: String? = null

    fun seededOnly(): Boolean = seeded

    /** Lower size bound in bytes; 0 or less means none. */
    fun minSize(): Long = min

    /** Upper size bound in bytes; 0 or less means none. */
    fun maxSize(): Long = max

    fun searchText(): String? = text

    fun isActive(): Boolean = seeded || min > 0 || max > 0 || !text.isNullOrBlank()

    /**
     * The active filters joined with ", ", for the filter label.
     */
    fun getSummary(): String {
        val parts = ArrayList<String>()
        if (seeded) parts.add("seeds > 0")
        if (min > 0) parts.add(">= " + min / MB + " MB")
        if (max > 0) parts.add("<= " + max / MB + " MB")
        if (!text.isNullOrBlank()) parts.add("\"" + text + "\"")
        return parts.joinToString(", ")
    }

    fun load(context: Context?) {
        context ?: return
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        seeded = prefs.getBoolean(KEY_SEEDED, false)
        min = prefs.getLong(KEY_MIN, 0L)
        max = prefs.getLong(KEY_MAX, 0L)
        text = prefs.getString(KEY_TEXT, null)
    }

    fun refresh(context: Context?) = load(context)

    fun set(context: Context?, seededOnly: Boolean, minSize: Long, maxSize: Long, searchText: String?) {
        seeded = seededOnly
        min = minSize
        max = maxSize
        text = searchText
        save(context)
    }

    fun reset(context: Context?) = set(context, false, 0L, 0L, null)

    private fun save(context: Context?) {
        context ?: return
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putBoolean(KEY_SEEDED, seeded)
            .putLong(KEY_MIN, min)
            .putLong(KEY_MAX, max)
            .putString(KEY_TEXT, text)
            .apply()
    }

    companion object {
        const val MB = 1024L * 1024L
        private const val KEY_SEEDED = "torrents_filter_seeded"
        private const val KEY_MIN = "torrents_filter_min_size"
        private const val KEY_MAX = "torrents_filter_max_size"
        private const val KEY_TEXT = "torrents_filter_text"

        val instance: Filters = Filters()

        val settings: Filters get() = instance
    }
}
