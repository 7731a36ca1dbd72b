/*
 * Row holder showing one plain-text title, clearing any highlight on each bind so recycled rows
 * return to the default background.
 */
package com.minovex.fs.ui.adapter.holder;

import android.view.View;
import android.widget.TextView;

import dkc.video.beta_vbox.R;

public class TitleHolder extends BaseViewHolder {

    private final TextView titleView;

    public TitleHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.title);
    }

    public void bindTitle(String title) {
        setHighlighted(false);
        titleView.setText(title);
    }
}
