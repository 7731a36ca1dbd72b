/*
 * Writes File entries as an extended M3U playlist: a #EXTM3U header, then for each entry an
 * optional #EXTINF title, optional VLC user-agent and referrer options, and the URL. Any exception
 * is logged and reported as false.
 */
package dkc.video.players.entities

import okio.BufferedSink
import okio.Okio
import timber.log.Timber
import java.io.IOException

internal object M3uWriter {
    fun saveToM3U(files: List<File>, outputFile: java.io.File): Boolean {
        return try {
            // use closes the sink even when a write throws, before the catch runs.
            Okio.buffer(Okio.sink(outputFile)).use { writer ->
                writer.writeUtf8("#EXTM3U\n")
                for (f in files) {
                    writeEntry(writer, f)
                }
            }
            true
        } catch (e: Exception) {
            Timber.e(e)
            false
        }
    }

    @Throws(IOException::class)
    private fun writeEntry(writer: BufferedSink, f: File?) {
        // Null list elements are skipped and leave no lines.
        if (f == null) return

        val title = f.getTitle()
        if (!title.isNullOrBlank()) {
            // Quotes, commas and apostrophes are removed because the title follows the comma in
            // #EXTINF, so "A, B" becomes "A B".
            val clean = title.replace('\u00A0', ' ')
                .replace("\"", "")
                .replace(",", "")
                .replace("'", "")
                .replace("/", " ")
                .trim()
            if (clean.isNotBlank()) {
                writer.writeUtf8("#EXTINF: 0,").writeUtf8(clean).writeUtf8("\n")
            }
        }

        if (!f.getHeaders().isNullOrEmpty()) {
            for ((key, value) in f.getHeaders()) {
                // Header names match in any case; all other headers are ignored.
                if ("user-agent".equals(key, ignoreCase = true)) {
                    writer.writeUtf8("#EXTVLCOPT:http-user-agent=").writeUtf8(value).writeUtf8("\n")
                }
                if ("referer".equals(key, ignoreCase = true)) {
                    writer.writeUtf8("#EXTVLCOPT:http-referrer=").writeUtf8(value).writeUtf8("\n")
                }
            }
        }
        // The URL line is written even when the entry has no title.
        writer.writeUtf8(f.getUrl()).writeUtf8("\n")
    }
}
