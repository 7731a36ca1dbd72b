/*
 * Lists torrent videos through SectionedAdapter, sorted by a TorrentVideoComparator built from the
 * current sort key and type. Each row shows a seen/unseen icon, a title, a subtitle joined from
 * subtitle, size and update date, the source name, and a language and seeders/leechers line.
 */
package com.minovex.fs.ui.adapters;

import android.text.TextUtils;
import android.view.View;

import com.minovex.fs.sort.TorrentVideoComparator;
import com.minovex.fs.sources.VideoSources;
import com.minovex.fs.ui.adapter.diff.ItemCallback;
import com.minovex.fs.ui.adapter.holder.BaseViewHolder;
import com.minovex.fs.ui.adapter.holder.VideoHolder;

import dkc.video.beta_vbox.R;
import dkc.video.parse.DateUtils;
import dkc.video.services.entities.TorrentVideo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class TorrentVideoAdapter extends SectionedAdapter<TorrentVideo> {

	private static final ItemCallback<TorrentVideo> DIFF_CALLBACK = new ItemCallback<TorrentVideo>() {
		@Override
		public boolean areItemsTheSame(TorrentVideo oldItem, TorrentVideo newItem) {
			// Items count as the same when their hash codes match; equals then decides whether
			// their contents changed.
			return oldItem.hashCode() == newItem.hashCode();
		}

		@Override
		public boolean areContentsTheSame(TorrentVideo oldItem, TorrentVideo newItem) {
			return oldItem.equals(newItem);
		}
	};
	private int sortType = 2;
	private String sortKey = "def";

	public TorrentVideoAdapter(ArrayList<TorrentVideo> torrents, int sortType, String sortKey) {
		super(torrents);
		this.sortType = sortType;
		this.sortKey = sortKey;
	}

	@Override
	protected int getItemLayoutResId() {
		return R.layout.video_item;
	}

	@Override
	protected Comparator<TorrentVideo> getComparator() {
		return new TorrentVideoComparator(sortKey, sortType);
	}

	@Override
	protected BaseViewHolder createItemHolder(View itemView) {
		return new TorrentVideoViewHolder(itemView);
	}

	public void setSortKey(String sortKey) {
		// Sets the key before resubmitting a copy of the current items; getComparator builds its
		// comparator from sortKey on each call.
		this.sortKey = sortKey;
		replaceItems(getItemsCopy());
	}

	@Override
	public synchronized void addItems(List<TorrentVideo> items) {
		// A null list is ignored instead of reaching the base adapter.
		if (items != null)
			super.addItems(items);
	}

	@Override
	public void bindItemHolder(BaseViewHolder h, int position) {
		TorrentVideo link = getItemAt(position);
		((TorrentVideoViewHolder) h).bind(link);
	}

	@Override
	protected ItemCallback<TorrentVideo> createItemDiffCallback() {
		return DIFF_CALLBACK;
	}

	private static class TorrentVideoViewHolder extends VideoHolder {

		public TorrentVideoViewHolder(View itemView) {
			super(itemView);
		}

		public void bind(TorrentVideo item) {
			setHighlighted(false);
			int iconResId = item.isSeen() ? R.drawable.ic_baseline_videocam_24px : R.drawable.ic_outline_videocam_24px;
			imageView.setImageResource(iconResId);

			String title = item.getTitle();
			String subtitle = item.getSubtitle();

			// With a title, the size is appended to the subtitle; without one, the subtitle moves
			// up to the title and the size becomes the subtitle.
			if (!TextUtils.isEmpty(title)) {
				if (!TextUtils.isEmpty(item.getSize())) {
					subtitle = !TextUtils.isEmpty(subtitle) ? subtitle + " / " : "";
					subtitle += item.getSize();
				}
			} else {
				title = item.getSubtitle();
				subtitle = item.getSize();
			}
			// Example: subtitle "1080p", size "4 GB" and a positive update time give "1080p / 4 GB
			// / " followed by the formatted date.
			if (item.getUpdated() > 0) {
				subtitle = !TextUtils.isEmpty(subtitle) ? subtitle + " / " : "";
				subtitle += DateUtils.formatDate(item.getUpdated(), DateUtils.getDateFormat());
			}
			titleView.setText(TextUtils.isEmpty(title) ? "" : title);
			subtitleView.setText(TextUtils.isEmpty(subtitle) ? "" : subtitle);

			String src = VideoSources.getVideoTitle(sourceView.getContext(), item);
			if (!TextUtils.isEmpty(item.getSourceInfo()))
				src += " (" + item.getSourceInfo() + ")";
			sourceView.setText(src);

			String lang = "";
			// Language ids 1 and 3 get a label with a trailing space; any other id gets none.
			lang = item.getLanguageId() == 1 ? "УКР " : lang;
			lang = item.getLanguageId() == 3 ? "ENG " : lang;

			// Example: 12 seeders, 3 leechers and language 3 give "ENG ▲12/▼3"; with no peers,
			// only the label remains.
			String seeds = item.getSeeders() > 0 || item.getLeachers() > 0 ? String.format("▲%d/▼%d", item.getSeeders(), item.getLeachers()) : "";
			lang += seeds;

			statusView.setText(lang);
		}

	}

}
