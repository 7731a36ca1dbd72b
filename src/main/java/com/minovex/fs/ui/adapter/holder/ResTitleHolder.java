/*
 * Row holder showing a single title from a string resource. Binding first clears any highlight, so
 * a recycled row starts with the default background.
 */
package com.minovex.fs.ui.adapter.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;

import dkc.video.beta_vbox.R;

public class ResTitleHolder extends BaseViewHolder {

    private final TextView titleView;

    public ResTitleHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.title);
    }

    public void bindTitleRes(@StringRes int titleRes) {
        setHighlighted(false);
        titleView.setText(titleRes);
    }
}
