/*
 * Turns the HTML of a Kinorium film page into a KinoriumFilm. A regex first pulls the CSRF token
 * from the raw text, and then Jsoup parses the page. The poster block supplies the id, name,
 * serial flag, poster and YouTube trailers. The film-page markup then supplies the title, original
 * name, year, URL, country, genre, description and cinema links. Fields whose elements are absent
 * keep the values KinoriumFilm starts with, except country and genre, which become empty strings.
 */
package dkc.video.services.kinorium.converters

import app.util.html.cleanDescription
import app.util.html.textOf
import dkc.video.services.entities.FilmRef
import dkc.video.services.kinorium.KinoriumFilm
import okhttp3.ResponseBody
import org.jsoup.Jsoup
import retrofit2.Converter

class FilmConverter : Converter<ResponseBody, KinoriumFilm> {
    /**
     * Reads the whole body as one string, and parseFilm always hands back a film object.
     */
    override fun convert(responseBody: ResponseBody): KinoriumFilm? {
        val html = responseBody.string()
        return parseFilm(html)
    }

    companion object {
        /**
         * Captures the alphanumeric value of an 'X-Csrf-Token':'...' pair in inline script. Being
         * lazy, the Regex is compiled once on first use and shared by all converters.
         */
        val xcrfPattern by lazy { Regex("'X-Csrf-Token':'([a-z0-9A-Z]+)'", setOf(RegexOption.IGNORE_CASE, RegexOption.MULTILINE, RegexOption.DOT_MATCHES_ALL)) }

        fun parseFilm(html: String): KinoriumFilm? {
            val film = KinoriumFilm()
            // Group 1 holds the token; if there is no match, xcrf is left as it was.
            xcrfPattern.find(html)?.let { film.xcrf = it.groupValues[1] }
            val doc = Jsoup.parse(html)
            if (doc != null) {

                val movieEl = doc.selectFirst(".main_poster")
                if (movieEl != null) {
                    if(movieEl.hasAttr("data-movieid")) film.id = movieEl.attr("data-movieid")
                    if(movieEl.hasAttr("data-moviename")) film.name = movieEl.attr("data-moviename")
                    // Only the exact value "1" marks a serial, so "0" or "true" give false.
                    if(movieEl.hasAttr("data-isserial")) film.isSerial = "1" == movieEl.attr("data-isserial")
                    movieEl.selectFirst("img.movie_gallery_poster")?.let { el -> film.poster = el.attr("data-photo") }
                    for(el in movieEl.select(".trailers__link")) {
                        if(el.hasAttr("data-video")) {
                            val videoId = el.attr("data-video")
                            // Keeps only YouTube trailers, matched case-insensitively anywhere in
                            // the data-video value.
                            if(!videoId.isNullOrBlank() && videoId.contains("youtube", true)) {
                                film.filmLinks.add(FilmRef("trailer", videoId))
                            }
                        }
                    }
                }

                //Film page
                doc.select("h1.film-page__title-text.film-page__itemprop").textOf()?.takeIf { it.isNotBlank() }?.let { film.name = it }
                // This is assigned unconditionally, unlike the title just above, which replaces
                // name only when it is non-blank.
                film.originalName = doc.select("h2.film-page__subtitle span[itemprop=alternativeHeadline]").textOf()
                doc.selectFirst(".film-page__title-label .data > a")?.let { film.year = it.textOf() }
                doc.selectFirst("meta[property=og:url]")?.let { film.url = it.attr("content") }
                // Joins every country link text with ", "; with no links, this sets an empty
                // string.
                film.country = doc.select("a.film-page__country-link").map { it.textOf() }.joinToString(", ")
                film.genre = doc.select(".film-page__genres li[itemprop=genre] > a").map { it.textOf() }.joinToString(", ")
                val desc = doc.selectFirst(".film-page__text[itemprop=description]")
                // Only the first direct text node is used, so any text inside child elements or
                // after that node is dropped.
                if (desc != null && desc.textNodes().size > 0) {
                    film.description = desc.textNodes().first().text().cleanDescription
                }
                doc.select("ul.film-page__buttons-cinema li")
                    .forEach { el ->
                        val classes = el.classNames()
                        // The first CSS class of each list item names the link, so class="a b"
                        // gives FilmRef("a", url); items with no class or with a blank
                        // data-original-url are skipped.
                        if (classes.size > 0) {
                            val cls = classes.first()
                            val link = el.selectFirst("a")?.attr("data-original-url")
                            if (!link.isNullOrBlank()) {
                                film.filmLinks.add(FilmRef(cls, link))
                            }
                        }
                    }
            }
            return film
        }
    }
}
