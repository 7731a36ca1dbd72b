/*
 * Builds a Translations list from a title page's HTML using regular expressions only.
 * parseTranslations scans each li element, keeps those marked as translator items, and has
 * parseTranslation fill a RezkaTranslation from the element's quoted attributes, including streams
 * decoded from data-cdn_url. When no item yields a translator id, parseLegacyTranslation reads a
 * single translation from the sof.tv.initCDN call instead. extractCdnUrl parses that same call but
 * returns only the name between initCDN and Events. The patterns are lazily compiled companion
 * values shared by every call.
 */
package dkc.video.services.hdrezka.converters

import dkc.video.services.VideoUtils
import dkc.video.services.hdrezka.RezkaTranslation
import dkc.video.services.hdrezka.Translations
import dkc.video.services.playerjs.PlayerJSUtils
import java.io.IOException
import okhttp3.ResponseBody
import retrofit2.Converter

internal class TranslationsConverter : Converter<ResponseBody, Translations> {
    /**
     * Reads the whole body into a string and hands it to parseTranslations.
     */
    @Throws(IOException::class)
    override fun convert(responseBody: ResponseBody): Translations {
        return parseTranslations(responseBody.string())
    }

    companion object {

        /**
         * Applies every name="value" pair found in html to translation, so a repeated attribute
         * overwrites the earlier value, except data-cdn_url, whose streams are appended. After
         * that, flag sets lang: a value ending in ua.png gives 1, one ending in ru.png gives 2,
         * and anything else leaves lang unchanged.
         */
        private fun parseTranslation(translation: RezkaTranslation, html: String, flag: String?): RezkaTranslation {
            val mr = hattrPattern.findAll(html)
            for (m in mr) {
                val attr = m.groupValues[1]
                val value = m.groupValues[2]
                if (attr.equals("title", ignoreCase = true))
                    translation.title = value
                else if (attr.equals("data-id", ignoreCase = true))
                    translation.filmId = value
                else if (attr.equals("data-director", ignoreCase = true))
                    translation.setIsDirector(value)
                else if (attr.equals("data-ads", ignoreCase = true))
                    translation.setIsAds(value)
                else if (attr.equals("data-camrip", ignoreCase = true))
                    translation.setIsCamrip(value)
                else if (attr.equals("data-translator_id", ignoreCase = true))
                    translation.translatorId = value
                else if (attr.equals("data-cdn_url", ignoreCase = true)) {
                    val streams = PlayerJSUtils.parseStreams(value)
                    if (streams != null && streams.size > 0)
                        translation.streams.addAll(streams)
                }
            }

            if (!flag.isNullOrBlank()) {
                if (flag.endsWith("ua.png", ignoreCase = true))
                    translation.lang = 1
                if (flag.endsWith("ru.png", ignoreCase = true))
                    translation.lang = 2
            }
            return translation
        }

        // Fallback for pages without a translator list: reads the single translation from the initCDN call
        private fun parseLegacyTranslation(html: String): RezkaTranslation? {
            val initCDN = "sof.tv.initCDN"
            var callJS = VideoUtils.extractBetween(html, initCDN, ");")
            if (callJS != null && !callJS.isBlank() && callJS.length < html.length) {
                // Prepending the marker lets cdnEVPattern, whose match begins with initCDN, find
                // the call.
                callJS = initCDN + callJS
                val evMatcher = cdnEVPattern.find(callJS)
                if (evMatcher != null) {
                    // For a call such as initCDNSeriesEvents(123, 45, ..., group 2 is the film id
                    // 123 and group 3 is the translation id 45.
                    val filmId = evMatcher.groupValues[2]
                    val translationId = evMatcher.groupValues[3]
                    val mt = translPattern.find(html)
                    var transl = if (mt != null) mt.groupValues[1] else ""
                    // If the heading pattern does not match, the title stays empty; only
                    // translation id 110 gets a fixed fallback title.
                    if (transl.isNullOrBlank() && "110".equals(translationId, ignoreCase = true)) {
                        transl = "Оригинал"
                    }
                    val translation = RezkaTranslation(translationId, transl, filmId)
                    // Streams come from the first "streams":"..." value in the call, cut at the
                    // next double quote.
                    val ms = streamsPattern.find(callJS)
                    if (ms != null) {
                        val streams = PlayerJSUtils.parseStreams(ms.groupValues[1])
                        if (streams != null && streams.size > 0)
                            translation.streams.addAll(streams)
                    }
                    return translation
                }
            }
            return null
        }

        fun parseTranslations(html: String): Translations {
            val trs = Translations()

            // Group 1 holds the li tag's attributes and group 2 its inner HTML. The attributes are
            // parsed as the translation, and the inner HTML is passed as the flag.
            val mr = liPattern.findAll(html)
            for (m in mr) {
                val translHtml = m.groupValues[1]
                if (!translHtml.contains("b-translator__item"))
                    continue

                val translation = RezkaTranslation()
                parseTranslation(translation, translHtml, m.groupValues[2])
                // Items without a data-translator_id value are dropped, which also decides whether
                // the legacy fallback runs.
                if (translation.translatorId.isNullOrBlank()) continue
                trs.add(translation)
            }

            if (trs.size() == 0) {
                val legacyTranslation = parseLegacyTranslation(html)
                legacyTranslation?.let { trs.add(it) }
            }
            return trs
        }

        /**
         * Returns the word between initCDN and Events, for example Series from
         * initCDNSeriesEvents(1, 2, ..., or null when the call or its event pattern is not found.
         */
        fun extractCdnUrl(html: String): String? {
            val initCDN = "sof.tv.initCDN"
            var callJS = VideoUtils.extractBetween(html, initCDN, ");")
            if (callJS != null && !callJS.isBlank() && callJS.length < html.length) {
                callJS = initCDN + callJS
                val evMatcher = cdnEVPattern.find(callJS)
                if (evMatcher != null) {
                    return evMatcher.groupValues[1]
                }
            }
            return null
        }

        /**
         * DOT_MATCHES_ALL lets one li span several lines, and the lazy .*? stops at the first
         * closing li tag, so nested lists are cut short.
         */
        private val liPattern by lazy { "<li ([^>]+)>(.*?)</li>".toRegex(setOf(RegexOption.IGNORE_CASE, RegexOption.MULTILINE, RegexOption.DOT_MATCHES_ALL)) }
        /**
         * Matches only double-quoted, non-empty values; single-quoted, unquoted or empty
         * attributes are ignored.
         */
        private val hattrPattern by lazy { "([A-Za-z_0-9-]+)=\"([^\"]+)\"".toRegex(setOf(RegexOption.IGNORE_CASE, RegexOption.MULTILINE, RegexOption.DOT_MATCHES_ALL)) }
        private val cdnEVPattern by lazy { "initCDN([a-zA-Z0-9]+)Events\\((\\d+),\\s?(\\d+),".toRegex(setOf(RegexOption.IGNORE_CASE, RegexOption.MULTILINE, RegexOption.DOT_MATCHES_ALL)) }
        private val streamsPattern by lazy { "\"streams\":\"([^\"]+)".toRegex(setOf(RegexOption.IGNORE_CASE, RegexOption.MULTILINE, RegexOption.DOT_MATCHES_ALL)) }
        /**
         * Captures the cell after the translation heading; the optional \s? allows at most one
         * whitespace character between the cells.
         */
        private val translPattern by lazy { "<h2>В переводе</h2>:</td>\\s?<td>(.*?)</td>".toRegex(setOf(RegexOption.IGNORE_CASE, RegexOption.MULTILINE, RegexOption.DOT_MATCHES_ALL)) }
    }

}
