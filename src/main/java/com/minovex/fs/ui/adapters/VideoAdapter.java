/*
 * Sectioned adapter for Video rows: sorted by VideoComparator2 with the constructor's sort type,
 * inflated from video_item, bound through VideoHolder, and diffed by one shared callback.
 */
package com.minovex.fs.ui.adapters;

import android.view.View;

import androidx.annotation.NonNull;

import com.minovex.fs.sort.VideoComparator2;
import com.minovex.fs.ui.adapter.diff.ItemCallback;
import com.minovex.fs.ui.adapter.holder.BaseViewHolder;
import com.minovex.fs.ui.adapter.holder.VideoHolder;

import dkc.video.beta_vbox.R;
import dkc.video.services.entities.Video;

import java.util.ArrayList;
import java.util.Comparator;

public class VideoAdapter extends SectionedAdapter<Video> {

    /**
     * Stateless, so one static instance serves every VideoAdapter. Items count as the same when
     * their hashCode values match, and as unchanged when equals holds. So unequal videos with
     * colliding hashes are treated as one item with new contents.
     */
    private static final ItemCallback<Video> ITEM_CALLBACK = new ItemCallback<Video>() {
        @Override
        public boolean areItemsTheSame(Video oldItem, Video newItem) {
            int oldHash = oldItem.hashCode();
            int newHash = newItem.hashCode();
            return oldHash == newHash;
        }

        @Override
        public boolean areContentsTheSame(Video oldItem, Video newItem) {
            return oldItem.equals(newItem);
        }
    };

    private int sortType = 2;

    public VideoAdapter(@NonNull ArrayList<Video> items, int sortType) {
        super(items);
        this.sortType = sortType;
    }

    @Override
    protected Comparator<Video> getComparator() {
        return new VideoComparator2(sortType);
    }

    @Override
    protected VideoHolder createItemHolder(View view) {
        return new VideoHolder(view);
    }

    @Override
    public void bindItemHolder(BaseViewHolder holder, int position) {
        // The cast relies on item rows coming from createItemHolder as VideoHolder.
        Video item = getItemAt(position);
        ((VideoHolder) holder).bind(item);
    }

    @NonNull
    @Override
    protected ItemCallback<Video> createItemDiffCallback() {
        return ITEM_CALLBACK;
    }

    @Override
    protected int getItemLayoutResId() {
        return R.layout.video_item;
    }
}
