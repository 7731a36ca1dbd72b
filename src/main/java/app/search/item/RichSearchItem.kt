/*
 * Search item carrying a name, subtitle and url; a non-blank url supplies its id.
 */
package app.search.item

open class RichSearchItem : SearchItem() {
    var name: String = ""
    var subtitle: String = ""
    var url: String = ""

    override fun getItemId(): Int = if (!url.isBlank()) url.hashCode() else super.getItemId()
}
