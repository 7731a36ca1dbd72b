package app.util.html

import app.core.html.HtmlUtils
import org.jsoup.nodes.Element
import org.jsoup.select.Elements

/** Trimmed text of the element; "" when there is none. */
fun Element?.textOf(): String = HtmlUtils.elementText(this)

/** Trimmed joined text of the elements; "" when there are none. */
fun Elements?.textOf(): String = HtmlUtils.elementsText(this)

/** Description text with runs of blanks and non-breaking spaces folded into one space. */
val String.cleanDescription: String
    get() = replace('\u00a0', ' ').replace(Regex("\\s+"), " ").trim()
