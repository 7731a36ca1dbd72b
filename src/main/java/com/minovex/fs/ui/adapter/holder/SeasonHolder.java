/*
 * Title row extended with a season-number subtitle and a source label, each set by its own bind
 * call.
 */
package com.minovex.fs.ui.adapter.holder;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import dkc.video.beta_vbox.R;

public class SeasonHolder extends TitleHolder {

    private final TextView subtitleView;
    private final TextView sourceView;

    public SeasonHolder(View itemView) {
        super(itemView);
        subtitleView = itemView.findViewById(R.id.subtitle);
        sourceView = itemView.findViewById(R.id.source);
    }

    @SuppressLint("DefaultLocale")
    public void bindSeason(int seasonNum) {
        // Formats the season_num string with the number without a locale, hence the lint
        // suppression. Highlight is not reset here.
        subtitleView.setText(String.format(subtitleView.getResources().getString(R.string.season_num), seasonNum));
    }

    public void bindSource(String sourceTitle) {
        sourceView.setText(sourceTitle);
    }
}
