/*
 * Binds a search suggestion to a row: title with year, subtitle, an emptied status, and a poster
 * loaded through Glide with a proxied retry. A nested holder fills a title from a format resource.
 */
package com.minovex.fs.ui.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.minovex.fs.data.app.Suggestion;
import com.minovex.fs.util.ImageUrlUtils;

import dkc.video.beta_vbox.R;

public class SuggestionHolder extends BaseViewHolder {

    protected ImageView thumbnailView;
    protected TextView titleView;
    protected TextView subtitleView;
    protected TextView statusView;

    public SuggestionHolder(View itemView) {
        super(itemView);
        thumbnailView = itemView.findViewById(R.id.thumbnail);
        titleView = itemView.findViewById(R.id.title);
        subtitleView = itemView.findViewById(R.id.subtitle);
        statusView = itemView.findViewById(R.id.status);
    }

    public void bind(Suggestion item) {
        String suggestionTitle = item.getFullName();
        // The year is appended only when positive. For example, name X with year 2010 gives "X /
        // 2010", while year 0 gives just "X".
        String info = item.getFirstYear() > 0
                ? suggestionTitle + " / " + Integer.toString(item.getFirstYear())
                : suggestionTitle;
        String subtitle = item.getSubtitle();
        titleView.setText(info);
        subtitleView.setText(subtitle);
        // Status is cleared so a recycled row does not keep text from an earlier binding.
        statusView.setText("");
        // The thumbnail view is optional; layouts without it skip image loading.
        if (thumbnailView != null) {
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .dontAnimate()
                    .error(R.drawable.loading_image);
            Context context = thumbnailView.getContext();
            String url = ImageUrlUtils.adjustImageUrl(item.getPoster(), 2);
            // The poster URL is adjusted first. If that load fails, the error request loads the
            // proxied form of the same adjusted URL. Center-crop, no animation and a loading_image
            // error drawable apply to the primary request.
            Glide.with(context)
                    .load(url)
                    .error(
                            Glide.with(context)
                                    .load(ImageUrlUtils.toProxyUrl(url))
                    )
                    .apply(options)
                    .into(thumbnailView);
        }
    }

    public static class FormattedTitleHolder extends BaseViewHolder {

        protected TextView titleView;

        public FormattedTitleHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
        }

        public void bindFormattedTitle(@StringRes final int titleResFormat, String title) {
            // Substitutes title into the format string as its argument. Highlight is left
            // unchanged.
            titleView.setText(titleView.getResources().getString(titleResFormat, title));
        }
    }
}
