/*
 * Builds the suggestion list for a search view from three sources: history items, default items
 * filtered by the typed text, and action items that search with that text. The filter stores the
 * lowercased query in mKey and rebuilds the list, while setDefaultItems and setHistoryItems
 * rebuild it right away. All three lock the adapter instance, since Filter runs performFiltering
 * off the UI thread.
 */
package com.minovex.fs.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.lapism.searchview.SearchView;

import dkc.video.beta_vbox.R;

import app.search.item.HistoryItem;
import app.search.item.RichSearchItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchSuggestAdapter extends com.lapism.searchview.SearchAdapter {

	private final List<com.lapism.searchview.ISearchItem> defaultItems = new ArrayList<>();
	private final List<com.lapism.searchview.ISearchItem> historyItems = new ArrayList<>();
	private boolean showTorrentSuggestion = false;
	/**
	 * The context is held weakly so the adapter does not keep it alive; action items are skipped
	 * once it is gone.
	 */
	private final WeakReference<Context> contextRef;

	public SearchSuggestAdapter(Context context, boolean showTorrentSuggestion) {
		super(context);
		this.contextRef = new WeakReference<>(context);
		this.showTorrentSuggestion = showTorrentSuggestion;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults oReturn = new FilterResults();
				final List<com.lapism.searchview.ISearchItem> results;
				// This locks the same monitor as the synchronized setters, so mKey and both lists
				// do not change in the middle of a build.
				synchronized (SearchSuggestAdapter.this) {
					// mKey holds the lowercased constraint. An empty constraint also drops the history
					// items, which return only through setHistoryItems.
					if (!TextUtils.isEmpty(constraint)) {
						mKey = constraint.toString().toLowerCase(Locale.getDefault());
					} else {
						mKey = "";
						historyItems.clear();
					}
					results = buildSuggestions();
				}
				oReturn.values = results;
				oReturn.count = results.size();
				return oReturn;
			}

			@Override
			protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
				// Only ISearchItem values are copied, and a zero count publishes an empty list.
				List<com.lapism.searchview.ISearchItem> entries = new ArrayList<>();
				if (filterResults.count > 0) {
					for (Object object : (ArrayList<?>) filterResults.values) {
						if (object instanceof com.lapism.searchview.ISearchItem) {
							entries.add((com.lapism.searchview.ISearchItem) object);
						}
					}
				}
				setData(entries);
			}
		};
	}

	/**
	 * Reads mKey, and each caller shown here holds the adapter lock while it does. History items
	 * and matching defaults together stop at 15, and the action items come after that cap.
	 * Example: query "ali" with 20 history items gives 15 of them, no defaults, then the YouTube
	 * item and, if enabled, the torrent item. An empty query gives up to 15 defaults and no
	 * actions.
	 */
	private List<com.lapism.searchview.ISearchItem> buildSuggestions() {
		List<com.lapism.searchview.ISearchItem> results = new ArrayList<>();
		if (!TextUtils.isEmpty(mKey)) {
			if (historyItems != null && historyItems.size() > 0) {
				for (com.lapism.searchview.ISearchItem item : historyItems) {
					results.add(item);
					if (results.size() >= 15)
						break;
				}
			}
		}
		if (defaultItems != null && defaultItems.size() > 0) {
			for (com.lapism.searchview.ISearchItem item : defaultItems) {
				if (results.size() >= 15)
					break;
				// Defaults match when the query is a case-insensitive substring of the title in
				// the default locale.
				if (TextUtils.isEmpty(mKey))
					results.add(item);
				else if (item.getTitle().toLowerCase(Locale.getDefault()).contains(mKey))
					results.add(item);
			}
		}

		if (!TextUtils.isEmpty(mKey) && contextRef.get() != null) {
			results.add(createYoutubeSuggestion());
			if (showTorrentSuggestion)
				results.add(createTorrentSuggestion());
		}

		return results;
	}

	private HistoryItem createTorrentSuggestion() {
		// Relies on the caller having checked contextRef; the title is formatted with the query,
		// and setText keeps the raw query.
		HistoryItem action = new HistoryItem(contextRef.get().getString(R.string.suggest_search_torrents, mKey), HistoryItem.TYPE_ACTION);
		action.setText(mKey);
		return action;
	}

	private HistoryItem createYoutubeSuggestion() {
		// Built like the torrent item but typed as a suggestion rather than an action.
		HistoryItem action = new HistoryItem(contextRef.get().getString(R.string.suggest_open_youtube, mKey), HistoryItem.TYPE_SUGGESTION);
		action.setText(mKey);
		return action;
	}

	@Override
	public void onBindViewHolder(com.lapism.searchview.SearchAdapter.ResultViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);
		com.lapism.searchview.ISearchItem item = getItem(position);
		if (item == null) {
			return;
		}

		String subTitle = "";
		// Only a RichSearchItem carries a subtitle; other items hide the second line.
		if (item instanceof RichSearchItem) {
			RichSearchItem richItem = (RichSearchItem)item;
			subTitle = richItem.getSubtitle();
		}

		// The cast holds because onCreateViewHolder always creates a SuggestViewHolder.
		SuggestViewHolder holder2 = (SuggestViewHolder) holder;
		if (TextUtils.isEmpty(subTitle)) {
			holder2.text.setVisibility(View.GONE);
		} else {
			holder2.text.setVisibility(View.VISIBLE);
			// Font, style and colour come from SearchView's static settings.
			holder2.text.setTypeface(Typeface.create(SearchView.getTextFont(), SearchView.getTextStyle()));
			holder2.text.setTextColor(SearchView.getTextColor());
			String lowerSubTitle = subTitle.toLowerCase(Locale.getDefault());
			// The first occurrence of the query is coloured, matched case-insensitively, e.g.
			// "ali" in "Alien" spans 0 to 3.
			if (lowerSubTitle.contains(mKey) && !mKey.isEmpty()) {
				SpannableString spannableString = new SpannableString(subTitle);
				spannableString.setSpan(new ForegroundColorSpan(SearchView.getTextHighlightColor()), lowerSubTitle.indexOf(mKey), lowerSubTitle.indexOf(mKey) + mKey.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder2.text.setText(spannableString, TextView.BufferType.SPANNABLE);
			} else {
				holder2.text.setText(subTitle);
			}
		}
	}

	/**
	 * Replaces the list and rebuilds at once with the current mKey, without running the filter.
	 */
	public synchronized void setDefaultItems(List<com.lapism.searchview.ISearchItem> suggestions) {
		defaultItems.clear();
		defaultItems.addAll(suggestions);
		setData(buildSuggestions());
	}

	/**
	 * Replaces the history and rebuilds at once with the current mKey. History shows only while mKey is
	 * non-empty.
	 */
	public synchronized void setHistoryItems(List<com.lapism.searchview.ISearchItem> suggestions) {
		historyItems.clear();
		historyItems.addAll(suggestions);
		setData(buildSuggestions());
	}

	@Override
	public long getItemId(int position) {
		// Falls back to the position when that slot holds no item.
		com.lapism.searchview.ISearchItem item = getItem(position);
		if (item != null) {
			return item.getItemId();
		}
		return position;
	}

	@Override
	public com.lapism.searchview.SearchAdapter.ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.suggest_search_item, parent, false);

		return new SuggestViewHolder(v);
	}

	public class SuggestViewHolder extends com.lapism.searchview.SearchAdapter.ResultViewHolder {

		protected final TextView text;

		public SuggestViewHolder(View view) {
			super(view);

			text = (TextView) view.findViewById(R.id.textView_item_text2);
		}
	}
}
