/*
 * Lists seasons through SectionedAdapter, supplying the layout, a holder, a diff callback and a
 * comparator whose direction comes from the ascending flag. Each row shows the formatted season
 * number and a folder icon that depends on whether the season has seen episodes.
 */
package com.minovex.fs.ui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.minovex.fs.data.sort.SeasonComparator;
import com.minovex.fs.entities.Season;
import com.minovex.fs.ui.adapter.diff.ItemCallback;
import com.minovex.fs.ui.adapter.holder.BaseViewHolder;

import dkc.video.beta_vbox.R;

import java.util.ArrayList;
import java.util.Comparator;

public class SeasonListAdapter extends SectionedAdapter<Season> {

    private boolean ascending = false;

    public SeasonListAdapter(ArrayList<Season> seasons, boolean ascending) {
        super(seasons);
        this.ascending = ascending;
    }

    @Override
    protected int getItemLayoutResId() {
        return R.layout.season_item;
    }

    @Override
    protected Comparator<Season> getComparator() {
        // A new SeasonComparator is built on each call from the current ascending value.
        return new SeasonComparator(ascending);
    }

    @Override
    protected BaseViewHolder createItemHolder(View itemView) {
        return new SeasonViewHolder(itemView);
    }

    @Override
    protected void bindItemHolder(BaseViewHolder h, int position) {
        // There is no null check here, unlike the episode adapter, so bind needs a season at every
        // position.
        Season season = getItemAt(position);
        ((SeasonViewHolder) h).bind(season);
    }

    private static final ItemCallback<Season> DIFF_CALLBACK = new ItemCallback<Season>() {
        @Override
        public boolean areItemsTheSame(Season oldItem, Season newItem) {
            // Seasons are the same row when their numbers match; equals then decides whether their
            // contents changed.
            return oldItem.seasonNum == newItem.seasonNum;
        }

        @Override
        public boolean areContentsTheSame(Season oldItem, Season newItem) {
            return oldItem.equals(newItem);
        }
    };

    @Override
    protected ItemCallback<Season> createItemDiffCallback() {
        return DIFF_CALLBACK;
    }

    public final static class SeasonViewHolder extends BaseViewHolder {

        private TextView title;
        private ImageView icon;

        public SeasonViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.list_image);
            title = itemView.findViewById(R.id.title);
        }

        public void bind(Season season) {
            setHighlighted(false);
            int id = season.hasSeenEpisodes
                    ? R.drawable.ic_folder_24dp
                    : R.drawable.ic_folder_open_24dp;

            // season_num is used as a format string with the season number as its only argument.
            title.setText(String.format(title.getResources().getString(R.string.season_num), season.seasonNum));
            icon.setImageResource(id);
        }
    }

}
