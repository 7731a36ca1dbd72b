/*
 * Filters torrent videos against a Filters object. applyFilters copies into a new list each video
 * that matchesFilters accepts, keeping the input order. matchesFilters rejects at the first failed
 * test, checking seeders, then the size bounds, then a case-insensitive text match.
 */
package dkc.video.hdbox.torrents

import dkc.video.services.entities.TorrentVideo

object TorrentFilters {
    @JvmStatic
    fun applyFilters(videos: List<TorrentVideo>, filters: Filters): List<TorrentVideo> {
        val result = ArrayList<TorrentVideo>()
        for (v in videos) {
            if (matchesFilters(v, filters)) result.add(v)
        }
        return result
    }

    @JvmStatic
    fun matchesFilters(video: TorrentVideo, filters: Filters): Boolean {
        if (filters.seededOnly() && video.seeders <= 0) return false
        // A size bound of zero or less is off. When it is on, a video with non-positive fileSize
        // fails it.
        if (filters.minSize() > 0) {
            if (video.fileSize <= 0) return false
            if (video.fileSize < filters.minSize()) return false
        }
        if (filters.maxSize() > 0) {
            if (video.fileSize <= 0) return false
            if (video.fileSize > filters.maxSize()) return false
        }
        val text = filters.searchText()
        // Blank text is ignored. Otherwise a hit in either the title or the subtitle is enough.
        if (!text.isNullOrBlank()) {
            if (!video.title.contains(text, ignoreCase = true) &&
                !video.subtitle.contains(text, ignoreCase = true)
            ) {
                return false
            }
        }
        return true
    }
}
