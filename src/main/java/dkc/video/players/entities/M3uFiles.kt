/*
 * Java-callable static entry point that hands playlist saving to M3uWriter.
 */
package dkc.video.players.entities

object M3uFiles {
    @JvmStatic
    fun saveToM3U(files: List<File>, outputFile: java.io.File): Boolean =
        M3uWriter.saveToM3U(files, outputFile)
}
