/*
 * Shows a list of videos under a single season header by overriding the hooks of SectionedAdapter.
 * Items are ordered by a VideoComparator using the ascending flag fixed at construction, bound by
 * VideoHolder with their selection state, and matched across updates by VIDEO_DIFF. The header is
 * bound by SeasonHolder from the query, the header text and the season number; setHeader and
 * setSeasonNum only change what the next header bind shows.
 */
package com.minovex.fs.ui.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.film.text.EpisodeStatus;
import com.minovex.fs.sort.VideoComparator;
import com.minovex.fs.ui.adapter.diff.ItemCallback;
import com.minovex.fs.ui.adapter.holder.BaseViewHolder;
import com.minovex.fs.ui.adapter.holder.SeasonHolder;
import com.minovex.fs.ui.adapter.holder.TitleHolder;
import com.minovex.fs.util.EpisodeFormatter;

import dkc.video.beta_vbox.R;
import dkc.video.services.entities.Episode;
import dkc.video.services.entities.Video;

import java.util.ArrayList;
import java.util.Comparator;

public class VideoSectionAdapter extends SectionedAdapter<Video> {
    /**
     * Read only in bindHeaderHolder.
     */
    private int seasonNum = 0;
    private String header = "";
    private boolean ascending = false;

    public VideoSectionAdapter(ArrayList<Video> list, boolean ascending) {
        super(list);
        this.ascending = ascending;
    }

    @Override
    protected int getItemLayoutResId() {
        return R.layout.episode_item;
    }

    @Override
    protected ItemCallback<Video> createItemDiffCallback() {
        return VIDEO_DIFF;
    }

    @Override
    protected VideoHolder createItemHolder(View itemView) {
        return new VideoHolder(itemView);
    }

    @Override
    protected BaseViewHolder createHeaderHolder(ViewGroup parent) {
        final View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.episodes_section_header, parent, false);

        return new SeasonHolder(v);
    }

    /**
     * The holder comes from createHeaderHolder as a SeasonHolder and is also cast to TitleHolder,
     * so SeasonHolder must remain a TitleHolder. seasonNum is passed as the season value.
     */
    @Override
    public void bindHeaderHolder(BaseViewHolder holder) {
        ((TitleHolder) holder).bindTitle(query);
        ((SeasonHolder) holder).bindSource(header);
        ((SeasonHolder) holder).bindSeason(seasonNum);
    }

    @Override
    protected void bindItemHolder(BaseViewHolder holder, int position) {
        Video v = getItemAt(position);

        ((VideoHolder) holder).bind(v, isSelected(position));
    }

    @Override
    protected Comparator<Video> getComparator() {
        // A new comparator is built on each call, always with the constructor's ascending value
        // since nothing changes it later.
        return new VideoComparator(ascending);
    }

    /**
     * Identity test runs in order: different sources never match; equal non-empty ids (ignoring
     * case) always match; two Episodes with different season or episode numbers never match;
     * anything left matches only on equal hashCode. Two episodes from one source with empty ids,
     * S2E3 and S2E4, are therefore different items.
     */
    private static final ItemCallback<Video> VIDEO_DIFF = new ItemCallback<Video>() {
        @Override
        public boolean areItemsTheSame(@NonNull Video v1, @NonNull Video v2) {
            if (v1.getSourceId() != v2.getSourceId()) return false;

            if (!TextUtils.isEmpty(v1.getId()) &&
                    v1.getId().equalsIgnoreCase(v2.getId())) return true;

            if (v1 instanceof Episode && v2 instanceof Episode &&
                    ((((Episode) v1).getSeason() != (((Episode) v2).getSeason()) ||
                            ((Episode) v1).getEpisode() != ((Episode) v2).getEpisode()))) return false;

            return v1.hashCode() == v2.hashCode();
        }

        @Override
        public boolean areContentsTheSame(@NonNull Video v1, @NonNull Video v2) {
            // Contents count as unchanged only when equals holds, so any difference equals detects
            // leads to a rebind.
            return v1.equals(v2);
        }
    };

    public static final class VideoHolder extends BaseViewHolder {

        private ImageView imageView;
        private TextView titleView, subtitleView, statusView;

        public VideoHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.list_image);
            titleView = itemView.findViewById(R.id.title);
            subtitleView = itemView.findViewById(R.id.subtitle);
            statusView = itemView.findViewById(R.id.status);
        }

        public void bind(@NonNull Video v, boolean highlighted) {
            // Highlighting reflects the selection state passed in from isSelected.
            setHighlighted(highlighted);

            // Seen videos get the filled camera icon, others the outlined one.
            int resId = v.isSeen() ? R.drawable.ic_baseline_videocam_24px : R.drawable.ic_outline_videocam_24px;
            imageView.setImageResource(resId);

            String title = "", subtitle = "";
            if (v instanceof Episode) {
                Episode e = (Episode) v;
                // Episodes always get a number-based title, even if they carry their own title;
                // non-episode videos with an empty title get blank title and subtitle.
                title = titleView.getContext().getString(R.string.episode_num,
                        e.getEpisode(), e.getSeason());
                subtitle = EpisodeFormatter.formatSubtitle(e);
            } else if (!TextUtils.isEmpty(v.getTitle())) {
                title = v.getTitle();
                subtitle = TextUtils.isEmpty(v.getSubtitle()) ? "" : v.getSubtitle();
            }
            titleView.setText(title);
            subtitleView.setText(subtitle);
            // The status line is set for every video, episode or not.
            statusView.setText(EpisodeStatus.episodeStatusLine(v));
        }
    }

    public boolean isAscending() {
        return ascending;
    }

    public void setSeasonNum(int seasonNum) {
        this.seasonNum = seasonNum;
    }

    public void setHeader(String header) {
        this.header = header;
    }

}
