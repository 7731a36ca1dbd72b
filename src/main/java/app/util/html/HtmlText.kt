package app.util.html

import org.jsoup.nodes.Element
import org.jsoup.select.Elements

/** Trimmed text of the element; "" when there is none. */
fun Element?.textOf(): String = this?.text()?.trim() ?: ""

/** Trimmed joined text of the elements; "" when there are none. */
fun Elements?.textOf(): String = this?.text()?.trim() ?: ""

/** Description text with runs of blanks and non-breaking spaces folded into one space. */
val String.cleanDescription: String
    get() = replace('\u00a0', ' ').replace(Regex("\\s+"), " ").trim()
