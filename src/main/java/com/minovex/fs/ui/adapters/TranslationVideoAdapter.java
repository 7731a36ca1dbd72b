/*
 * Lists translation videos with their title, source name, seen icon, episode line and status,
 * passing sortType to the parent adapter. For each row, createItemHolder makes the holder and
 * bindVideo fills it from the TranslationVideo at that position.
 */
package com.minovex.fs.ui.adapters;

import android.text.TextUtils;
import android.view.View;

import com.minovex.fs.entities.TranslationVideo;
import com.minovex.fs.sources.VideoSources;
import com.minovex.fs.ui.adapter.holder.BaseViewHolder;
import com.minovex.fs.util.EpisodeFormatter;

import dkc.video.beta_vbox.R;
import dkc.video.services.entities.Episode;
import dkc.video.services.entities.Video;

import app.film.text.EpisodeStatus;

import java.util.ArrayList;

public class TranslationVideoAdapter extends SeasonTranslationAdapter<TranslationVideo> {

    public TranslationVideoAdapter(ArrayList<TranslationVideo> items, int sortType) {
        super(items, sortType);
    }

    @Override
    protected VideoHolder createItemHolder(View v) {
        return new VideoHolder(v);
    }

    @Override
    public void bindItemHolder(BaseViewHolder holder, int position) {
        TranslationVideo item = getItemAt(position);
        // Header, footer and out-of-range positions give null and are skipped.
        if (item != null) {
            ((VideoHolder) holder).bindVideo(item);
        }
    }

    public static class VideoHolder extends SeasonTranslationHolder {
        public VideoHolder(View v) {
            super(v);
        }

        public void bindVideo(TranslationVideo item) {
            // The highlight is reset because holders are reused across rows.
            setHighlighted(false);
            titleView.setText(item.getTitle());
            sourceView.setText(VideoSources.getTranslationTitle(sourceView.getContext(), item));
            Video video = item.getVideo();
            // Without a video, the icon, subtitle and status are cleared.
            if (video != null) {
                // A filled camera icon marks a seen video and an outlined one an unseen video.
                final int screenIconId = video.isSeen()
                        ? R.drawable.ic_baseline_videocam_24px
                        : R.drawable.ic_outline_videocam_24px;
                imageView.setImageResource(screenIconId);

                // Show season and episode title if episode
                String titleText = "";
                // Episodes get a formatted line. Other videos show their subtitle only when both
                // title and subtitle are set; otherwise the line is empty.
                if (video instanceof Episode)
                    titleText = EpisodeFormatter.format((Episode) video);
                else if (!TextUtils.isEmpty(video.getTitle()) && !TextUtils.isEmpty(video.getSubtitle()))
                    titleText = video.getSubtitle();

                subtitleView.setText(titleText);
                statusView.setText(EpisodeStatus.episodeStatusLine(video));
            } else {
                // Clearing matters because a reused holder may still show the previous row's icon
                // and text.
                imageView.setImageDrawable(null);
                subtitleView.setText("");
                statusView.setText("");
            }
        }

    }
}
