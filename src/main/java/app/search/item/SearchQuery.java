/*
 * A past search query as a search-view item: getTitle returns the stored text column, and updated
 * holds the save time in epoch milliseconds, which SearchQueryDaoImpl uses for newest-first
 * ordering and trimming.
 */
package app.search.item;

import dkc.video.beta_vbox.R;

public class SearchQuery implements com.lapism.searchview.ISearchItem {

    private long updated;

    private String text;

    public long getUpdated() {
        return updated;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }

    public void setText(String text) {
        this.text = text;
    }

    public SearchQuery(){

    }

    /**
     * Trims and lowercases, so " Star " and "star" store the same text; query must be non-null.
     */
    public SearchQuery(String query) {
        text = query.trim().toLowerCase();
        updated = System.currentTimeMillis();
    }

    @Override
    public String getTitle() {
        return text;
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_hist_searched_24dp;
    }

    @Override
    public int getItemId() {
        return com.lapism.searchview.ISearchItem.super.getItemId();
    }
}
