/*
 * Lists search suggestions through SectionedAdapter and, when a non-empty query is set, appends
 * footer rows. The last row counted by the base becomes a "more items" row (view type 77),
 * followed by a YouTube row and, if enabled, a torrent-search row. getItemViewType derives each
 * footer type from its distance to the end, and createHolderForType and onBindViewHolder dispatch
 * on those types. Every footer row uses the same layout and FormattedTitleHolder, filled with a
 * string resource and the current query.
 */
package com.minovex.fs.ui.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.search.item.HistoryItem;

import com.minovex.fs.data.app.Suggestion;
import com.minovex.fs.ui.adapter.diff.ItemCallback;
import com.minovex.fs.ui.adapter.holder.BaseViewHolder;
import com.minovex.fs.ui.adapter.holder.SuggestionHolder;

import dkc.video.beta_vbox.R;

import java.util.ArrayList;

public class SuggestionAdapter extends SectionedAdapter<Suggestion> {
    /**
     * When true, one more footer row for torrent search follows the YouTube row.
     */
    private final boolean showTorrentSuggestion;
    public static final int TYPE_SUGGESTION = HistoryItem.TYPE_SUGGESTION;
    public static final int TYPE_ACTION = HistoryItem.TYPE_ACTION;
    /**
     * View types of share and copy rows for the typed query; this adapter adds no such rows.
     */
    public static final int SHARE = 78;
    public static final int COPY = 79;
    private String searchQuery;

    /**
     * Items count as the same when their hash codes match, so two different suggestions with
     * colliding hashes are treated as one moved item.
     */
    private static final ItemCallback<Suggestion> SUGGESTION_DIFF = new ItemCallback<Suggestion>() {
        @Override
        public boolean areItemsTheSame(Suggestion oldItem, Suggestion newItem) {
            return oldItem.hashCode() == newItem.hashCode();
        }
        @Override
        public boolean areContentsTheSame(Suggestion oldItem, Suggestion newItem) {
            return oldItem.equals(newItem);
        }
    };

    public SuggestionAdapter(ArrayList<Suggestion> results, boolean showTorrentSuggestion) {
        super(results);
        this.showTorrentSuggestion = showTorrentSuggestion;
    }

    /**
     * The footer holder is cast without a check; it is valid because createHolderForType builds a
     * FormattedTitleHolder for this type.
     */
    private void bindTorrentAction(BaseViewHolder holder) {
        SuggestionHolder.FormattedTitleHolder h = ((SuggestionHolder.FormattedTitleHolder) holder);
        h.bindFormattedTitle(R.string.suggest_search_torrents, searchQuery);
    }

    private void bindYoutubeAction(BaseViewHolder holder) {
        SuggestionHolder.FormattedTitleHolder h = ((SuggestionHolder.FormattedTitleHolder) holder);
        h.bindFormattedTitle(R.string.suggest_open_youtube, searchQuery);
    }

    /**
     * A null or empty query means no footer, so footer view types never appear.
     */
    @Override
    public boolean hasFooter() {
        return !TextUtils.isEmpty(searchQuery);
    }

    /**
     * Despite the names, a TYPE_SUGGESTION row shows the YouTube action and a TYPE_ACTION row
     * shows the torrent action.
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_SUGGESTION)
            bindYoutubeAction(holder);
        else if (viewType == TYPE_ACTION)
            bindTorrentAction(holder);
        else
            super.onBindViewHolder(holder, position);
    }

    protected BaseViewHolder createTorrentHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.suggest_more_items, parent, false);
        return new SuggestionHolder.FormattedTitleHolder(v);
    }

    protected BaseViewHolder createYoutubeHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.suggest_more_items, parent, false);
        return new SuggestionHolder.FormattedTitleHolder(v);
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    @Override
    public int getItemCount() {
        // Example: base count 6 with a query and torrents on gives 8, with positions 6 and 7 as
        // the YouTube and torrent rows; with torrents off it gives 7.
        int count = super.getItemCount();
        if (hasFooter()) {
            ++count;
            if (showTorrentSuggestion)
                ++count;
        }
        return count;
    }

    // footer rows: "more items" (77), then YouTube, then torrents if enabled
    @Override
    public int getItemViewType(int position) {
        // Each pair of checks depends on showTorrentSuggestion, so with torrents on position
        // count-3 is type 77, count-2 YouTube and count-1 torrents. With torrents off, count-2 is
        // type 77 and count-1 YouTube.
        if (hasFooter() && showTorrentSuggestion && position == getItemCount() - 3)
            return 77;
        else if (hasFooter() && !showTorrentSuggestion && position == getItemCount() - 2)
            return 77;
        else if (hasFooter() && showTorrentSuggestion && position == getItemCount() - 2)
            return TYPE_SUGGESTION;
        else if (hasFooter() && showTorrentSuggestion && position == getItemCount() - 1)
            return TYPE_ACTION;
        else if (hasFooter() && !showTorrentSuggestion && position == getItemCount() - 1)
            return TYPE_SUGGESTION;
        else
            return super.getItemViewType(position);
    }

    @Override
    public void bindSearchMoreHolder(BaseViewHolder holder) {
        SuggestionHolder.FormattedTitleHolder h = ((SuggestionHolder.FormattedTitleHolder) holder);
        h.bindFormattedTitle(R.string.suggest_open_more_items, searchQuery);
    }

    @Override
    protected void bindItemHolder(BaseViewHolder holder, int position) {
        // Item rows must come from createItemHolder, since the holder is cast to SuggestionHolder.
        Suggestion item = getItemAt(position);
        ((SuggestionHolder) holder).bind(item);
    }

    @Override
    protected BaseViewHolder createSearchMoreHolder(ViewGroup parent) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.suggest_more_items, parent, false);
        return new SuggestionHolder.FormattedTitleHolder(v);
    }

    @Override
    protected BaseViewHolder createItemHolder(View view) {
        return new SuggestionHolder(view);
    }

    @Override
    protected ItemCallback<Suggestion> createItemDiffCallback() {
        return SUGGESTION_DIFF;
    }

    /**
     * Only the two action types get their own holders here; every other type, including 77, goes
     * to the base class.
     */
    @Override
    protected BaseViewHolder createHolderForType(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SUGGESTION)
            return createYoutubeHolder(parent);
        if (viewType == TYPE_ACTION)
            return createTorrentHolder(parent);
        return super.createHolderForType(parent, viewType);
    }

    @Override
    protected int getItemLayoutResId() {
        return R.layout.suggest_item;
    }
}
