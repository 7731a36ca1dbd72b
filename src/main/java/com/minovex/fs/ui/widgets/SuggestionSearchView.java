/*
 * A SearchView subclass that disables the card's layout animations and makes the card focusable in
 * touch mode in every constructor. setupDefaults applies a fixed set of library options and the
 * search hint, and makes the card, text field and back icon focusable. It has to be called
 * separately.
 */
package com.minovex.fs.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.lapism.searchview.SearchView;

import dkc.video.beta_vbox.R;

public class SuggestionSearchView extends SearchView {
    public SuggestionSearchView(Context context) {
        super(context);
        configureView(context);
    }

    public SuggestionSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureView(context);
    }

    public SuggestionSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        configureView(context);
    }

    /**
     * Every constructor runs this after the superclass has built its views, because it reaches
     * into the inherited card view.
     */
    private void configureView(Context context) {
        // No layout transition animations
        mCardView.setLayoutTransition(null);
        mCardView.setFocusableInTouchMode(true);
    }

    /**
     * Version, theme and margins are set to the library's numeric constants. setArrowOnly and the
     * hint are applied here instead of in the constructors, so views that never call this keep the
     * library defaults.
     */
    public void setupDefaults() {
        setVersion(1000);
        setDivider(true);
        setTheme(3001);
        setArrowOnly(true);
        setHint(R.string.search_hint);
        setVersionMargins(2000);
        mCardView.setFocusable(true);
        mSearchEditText.setFocusable(true);
        mBackImageView.setFocusable(true);
    }
}
