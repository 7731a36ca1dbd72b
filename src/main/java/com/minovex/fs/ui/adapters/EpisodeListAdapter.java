/*
 * Shows a list of episodes through SectionedAdapter, supplying the item layout, a view holder and
 * a diff callback. Each row gets a season/episode title line, the original title, the air date and
 * an icon that differs for seen and unseen episodes.
 */
package com.minovex.fs.ui.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.minovex.fs.ui.adapter.diff.ItemCallback;
import com.minovex.fs.ui.adapter.holder.BaseViewHolder;

import dkc.video.beta_vbox.R;
import dkc.video.services.entities.ShowSchedule.Episode;

import java.text.DateFormat;
import java.util.ArrayList;

public class EpisodeListAdapter extends SectionedAdapter<Episode> {

    /**
     * Rows count as the same episode when their season and episode numbers match; equals then
     * decides whether their contents changed.
     */
    private static final ItemCallback<Episode> DIFF_CALLBACK = new ItemCallback<Episode>() {
        @Override
        public boolean areItemsTheSame(Episode oldItem, Episode newItem) {
            return oldItem.getEpisode() == newItem.getEpisode()
                    && oldItem.getSeason() == newItem.getSeason();
        }

        @Override
        public boolean areContentsTheSame(Episode oldItem, Episode newItem) {
            return oldItem.equals(newItem);
        }
    };

    public EpisodeListAdapter(ArrayList<Episode> items) {
        super(items);
    }

    @Override
    protected int getItemLayoutResId() {
        return R.layout.episode_item;
    }

    @Override
    protected BaseViewHolder createItemHolder(View itemView) {
        return new EpisodeViewHolder(itemView);
    }

    @Override
    protected void bindItemHolder(BaseViewHolder h, int position) {
        Episode episode = getItemAt(position);
        // A null item is not bound, so the holder keeps whatever it last showed.
        if (episode != null)
            ((EpisodeViewHolder) h).bind(episode);
    }

    @Override
    protected ItemCallback<Episode> createItemDiffCallback() {
        return DIFF_CALLBACK;
    }

    public final static class EpisodeViewHolder extends BaseViewHolder {

        private TextView title;
        private TextView subtitle;
        private TextView status;
        private ImageView icon;

        public EpisodeViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
            status = itemView.findViewById(R.id.status);
            icon = itemView.findViewById(R.id.list_image);
        }

        /**
         * Calls setHighlighted(false) first so every bound row starts unhighlighted; a null
         * episode leaves the texts and icon unchanged.
         */
        public void bind(Episode episode) {
            setHighlighted(false);
            if (episode != null) {
                Context context = title.getContext();
                // The episode_title string is formatted with season, episode number and title, in
                // that order.
                title.setText(context.getString(R.string.episode_title, episode.getSeason(), episode.getEpisode(), episode.getTitle()));
                subtitle.setText(episode.getOrigTitle());
                // An episode without a date shows an empty status; otherwise the date uses the
                // default locale's default date style.
                String date = episode.getDate() != null ? DateFormat.getDateInstance().format(episode.getDate()) : "";
                status.setText(date);
                int iconResId = episode.isSeen() ? R.drawable.ic_baseline_videocam_24px : R.drawable.ic_outline_videocam_24px;
                icon.setImageResource(iconResId);
            }
        }
    }

}
