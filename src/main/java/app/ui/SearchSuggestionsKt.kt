/*
 * Converts suggestions into search view items.
 */
@file:JvmName("SearchSuggestionsKt")

package app.ui

import com.minovex.fs.data.app.Suggestion
import com.lapism.searchview.ISearchItem
import app.search.item.SuggestionItem
import dkc.video.beta_vbox.R

/**
 * Each suggestion becomes one SuggestionItem, kept in the same order. The query is the full name
 * plus " / year" when firstYear is positive, for example "Name / 2010". Name, subtitle and url are
 * copied across unchanged.
 */
fun List<Suggestion>.toSearchSuggestions(): List<ISearchItem> = ArrayList<ISearchItem>().apply {
    this@toSearchSuggestions.forEach { item ->
        add(
            SuggestionItem().also {
                it.setIcon(R.drawable.ic_play_circle_outline_black_24dp)
                it.setQuery(
                    item.fullName + if (item.firstYear > 0) " / " + item.firstYear else ""
                )
                it.name = item.name
                it.subtitle = item.subtitle
                it.url = item.url
            }
        )
    }
}
