package app.search.item

import com.lapism.searchview.ISearchItem
import dkc.video.beta_vbox.R

/**
 * getTitle() supplies the query text. The icon is a drawable resource id.
 */
open class SearchItem(private var icon: Int, private var query: String) : ISearchItem {

    constructor(query: String) : this(R.drawable.ic_search_24dp, query)

    /**
     * Empty query with the default search icon.
     */
    constructor() : this("")

    override fun getTitle(): String = query

    fun setIcon(icon: Int) {
        this.icon = icon
    }

    open fun setQuery(text: String) {
        query = text
    }

    override fun getIcon(): Int = icon
}
