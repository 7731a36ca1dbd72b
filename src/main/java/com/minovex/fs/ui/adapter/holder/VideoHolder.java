/*
 * Binds a Video to a list row: a seen or unseen camera icon, a title and a combined subtitle, and
 * the source name. A status line holds a language prefix plus subtitle and ad markers.
 */
package com.minovex.fs.ui.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.minovex.fs.sources.VideoSources;

import dkc.video.beta_vbox.R;
import dkc.video.services.entities.Video;

public class VideoHolder extends BaseViewHolder {

    protected ImageView imageView;
    protected TextView titleView;
    protected TextView subtitleView;
    protected TextView statusView;
    protected TextView sourceView;

    public VideoHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.list_image);
        titleView = itemView.findViewById(R.id.title);
        subtitleView = itemView.findViewById(R.id.subtitle);
        statusView = itemView.findViewById(R.id.status);
        sourceView = itemView.findViewById(R.id.source);
    }

    public void bind(Video item) {
        setHighlighted(false);
        @DrawableRes int imageRes = item.isSeen()
                ? R.drawable.ic_baseline_videocam_24px
                : R.drawable.ic_outline_videocam_24px;
        imageView.setImageResource(imageRes);

        String subtitle;
        // With a title, the subtitle line joins subtitle and qualities with " / ". For example, S
        // and Q give "S / Q", and a missing subtitle gives just "Q".
        if (!TextUtils.isEmpty(item.getTitle())) {
            titleView.setText(item.getTitle());
            subtitle = item.getSubtitle() == null ? "" : item.getSubtitle();
            if (!TextUtils.isEmpty(item.getQualitiesLine())) {
                if (!TextUtils.isEmpty(subtitle)) subtitle += " / ";
                subtitle += item.getQualitiesLine();
            }
        } else {
            // Without a title, the subtitle moves up into the title view. The second line then
            // shows only the qualities, or stays empty.
            titleView.setText(item.getSubtitle());
            if (!TextUtils.isEmpty(item.getQualitiesLine())) {
                subtitle = item.getQualitiesLine();
            } else
                subtitle = "";
        }
        subtitleView.setText(subtitle);
        sourceView.setText(VideoSources.getVideoTitle(sourceView.getContext(), item));

        // Language prefix: 1 is Ukrainian, 3 is English
        String status = "";
        if (item.getLanguageId() == 1) status = "УКР ";
        else if (item.getLanguageId() == 3) status = "ENG ";

        String[] subStreams = item.getSubStreams();
        // Markers are appended after any prefix, so language 0 with subtitles and an ad position
        // gives " +sub +ad".
        if (subStreams != null && subStreams.length > 0) status += " +sub";
        if (item.getAdPosition() > 0) status += " +ad";

        statusView.setText(status);
    }
}
