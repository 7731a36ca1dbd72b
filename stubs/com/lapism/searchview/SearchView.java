// Stand-in for com.lapism.searchview.SearchView (lapism SearchView 4.x, not served by the
// registry): a search bar with a back icon and a text field inside a card-like row, its listener
// types, and the look settings the app calls. Only the members the app uses.
package com.lapism.searchview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class SearchView extends FrameLayout {

    public interface OnQueryTextListener {
        boolean onQueryTextChange(String newText);

        boolean onQueryTextSubmit(String query);
    }

    public interface OnOpenCloseListener {
        boolean onClose();

        boolean onOpen();
    }

    public interface OnVoiceClickListener {
        void onVoiceClick();
    }

    private static Typeface textFont = Typeface.DEFAULT;
    private static int textStyle = Typeface.NORMAL;
    private static int textColor = Color.BLACK;
    private static int textHighlightColor = Color.BLUE;

    protected LinearLayout mCardView;
    protected EditText mSearchEditText;
    protected ImageView mBackImageView;
    private int version;
    private int theme;
    private int versionMargins;
    private boolean arrowOnly;
    private View divider;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mCardView = new LinearLayout(context);
        mCardView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = new LinearLayout(context);
        mBackImageView = new ImageView(context);
        mSearchEditText = new EditText(context);
        mSearchEditText.setSingleLine(true);
        row.addView(mBackImageView);
        row.addView(mSearchEditText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mCardView.addView(row);
        divider = new View(context);
        divider.setBackgroundColor(0x1F000000);
        divider.setVisibility(View.GONE);
        mCardView.addView(divider, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
        addView(mCardView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public static Typeface getTextFont() {
        return textFont;
    }

    public static int getTextStyle() {
        return textStyle;
    }

    public static int getTextColor() {
        return textColor;
    }

    public static int getTextHighlightColor() {
        return textHighlightColor;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setVersionMargins(int versionMargins) {
        this.versionMargins = versionMargins;
    }

    public void setTheme(int theme) {
        this.theme = theme;
    }

    public void setArrowOnly(boolean arrowOnly) {
        this.arrowOnly = arrowOnly;
    }

    public void setDivider(boolean divider) {
        this.divider.setVisibility(divider ? View.VISIBLE : View.GONE);
    }

    public void setHint(int hint) {
        mSearchEditText.setHint(hint);
    }
}
