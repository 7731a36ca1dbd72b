/*
 * Rich search item whose extra constructor sets the query through setQuery.
 */
package app.search.item

class SuggestionItem() : RichSearchItem() {
    constructor(query: String) : this() {
        setQuery(query)
    }
}
