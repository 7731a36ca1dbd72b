/*
 * Search item with the history icon and a type, one of the three constants.
 */
package app.search.item

import dkc.video.beta_vbox.R

class HistoryItem(text: String, val type: Int) :
    SearchItem(R.drawable.ic_hist_searched_24dp, text) {
    /**
     * Separate from the constructor text, which becomes the query; this starts empty.
     */
    var text: String = ""

    companion object {
        const val TYPE_HISTORY = 770
        const val TYPE_SUGGESTION = 771
        const val TYPE_ACTION = 772
    }
}
