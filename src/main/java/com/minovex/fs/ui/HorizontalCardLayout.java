/*
 * A titled vertical section that shows up to `columns` cards in an inner horizontal LinearLayout,
 * with a progress bar, an error message and a "see more" header. init inflates
 * horizontal_grid_items, then takes the header views from the first child and the content,
 * progress and error views from the second. Once contentLayout is set, addView sends any later
 * child into it and hides the progress bar. setItems rebuilds the cards, either film posters or
 * landscape image cards chosen by view_type, and shows "see more" when there are more items than
 * columns.
 */
package com.minovex.fs.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.minovex.fs.FSApp;
import com.minovex.fs.ui.adapters.FilmListPresenter;
import com.minovex.fs.util.AppSettings;
import com.minovex.fs.util.ImageUrlUtils;

import dkc.video.beta_vbox.R;
import dkc.video.services.entities.Film;

import java.util.List;

public class HorizontalCardLayout extends LinearLayout {
    private View rootView;
    private TextView titleView;
    private TextView seeMoreView;
    /**
     * Read from settings once in init and passed to bindRating for every card, so a later settings
     * change needs a new view to take effect.
     */
    private int ratingMode = 0;
    private ProgressBar progressBar;
    private LinearLayout contentLayout;
    private TextView errorMessageView;

    public HorizontalCardLayout(Context context) {
        this(context, null);
    }

    public HorizontalCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public HorizontalCardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.ratingMode = AppSettings.getPreferredRating(context);

        setOrientation(LinearLayout.VERTICAL);
        // While inflating, contentLayout is still null, so the overridden addView passes the
        // inflated children to super, where they become getChildAt(0) and getChildAt(1).
        LayoutInflater.from(context).inflate(R.layout.horizontal_grid_items, this, true);

        rootView = getChildAt(0);
        rootView.setClickable(true);
        rootView.setFocusable(true);

        titleView = (TextView) rootView.findViewById(R.id.title);
        seeMoreView = (TextView) rootView.findViewById(R.id.see_more);
        // In the layout editor preview these views are not looked up, so contentLayout stays null
        // and addView keeps adding straight to this layout.
        if (!isInEditMode()) {
            contentLayout = (LinearLayout) getChildAt(1).findViewById(R.id.linear_layout);
            progressBar = (ProgressBar) getChildAt(1).findViewById(R.id.progress_bar);
            errorMessageView = (TextView) getChildAt(1).findViewById(R.id.error_message);
        }
    }

    /**
     * Builds a small poster card: the poster URL goes through adjustImageUrl, and the title reads
     * "Name (Year)", e.g. "Inception (2010)". The rating is bound with the cached ratingMode, and
     * tapping the card opens the film.
     */
    private View createCard(final Activity activity, final Film film) {
        View view = LayoutInflater.from(activity).inflate(R.layout.horizontal_grid_item_small, null);

        ImageView posterView = (ImageView) view.findViewById(R.id.thumbnail);
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.loading_image)
                .error(R.drawable.loading_image);

        String url;
        url = ImageUrlUtils.adjustImageUrl(film.getPoster(), 2);

        // If the direct URL fails, Glide retries through the proxy URL; the loading image shows
        // meanwhile and stays if both fail.
        Glide.with(activity)
                .load(url)
                .error(Glide.with(activity).load(ImageUrlUtils.toProxyUrl(url)))
                .apply(options)
                .into(posterView);

        String title = String.format("%s (%s)", film.getName(), film.getYear());
        ((TextView) view.findViewById(R.id.title)).setText(title);
        FilmListPresenter.bindRating(film, view.findViewById(R.id.ratingTL), ratingMode, AppSettings.isPosterShowRating(activity));

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                FSApp.openFilm(activity, view, film);
            }
        });

        return view;
    }

    /**
     * Builds an image-only landscape card; tapping it opens the image pager with position + 1, so
     * the image at position 0 is passed as 1, along with the full URL list.
     */
    private View createLandscapeCard(final Context context, final String imageUrl, final List<String> imageUrls, final int position, final Film film) {
        View view = LayoutInflater.from(context).inflate(R.layout.horizontal_grid_item_small_landscape_no_text, null);

        ImageView posterView = (ImageView) view.findViewById(R.id.image);
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.nobackdrop)
                .error(R.drawable.nobackdrop);

        Glide.with(context)
                .load(imageUrl)
                .error(Glide.with(context).load(ImageUrlUtils.toProxyUrl(imageUrl)))
                .apply(options)
                .into(posterView);

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                FSApp.openImagePager(context, film, position + 1, imageUrls);
            }
        });

        return view;
    }

    /**
     * ViewGroup's public addView overloads end up here, so once init has found contentLayout every
     * new child goes into it. The first one also hides a visible progress bar.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (contentLayout != null) {
            contentLayout.addView(child, index, params);
            if (progressBar.getVisibility() == View.VISIBLE)
                setProgressBarVisibility(false);
        } else {
            super.addView(child, index, params);
        }
    }

    /**
     * Clears the previous cards and hides the whole section when the list is empty. One
     * LayoutParams object with a default_padding right margin is shared by all cards. A positive
     * cardWidth fixes each card's width; otherwise a single column fills the width and more
     * columns wrap their content. For example, 12 items with columns 5 add five cards and show
     * "see more", while 5 items add five and hide it.
     */
    @SuppressWarnings("unchecked")
    public void setItems(final Activity activity, int columns, int cardWidth, List<?> items, int view_type, final Film film) {
        if (contentLayout != null) contentLayout.removeAllViews();
        if (items.size() > 0) {
            setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams p = null;

            if (cardWidth <= 0) {
                if (columns == 1) {
                    p = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                } else {
                    p = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                }
            } else {
                p = new LinearLayout.LayoutParams(cardWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            p.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.default_padding), 0);

            for (int i = 0; i < items.size() && i < columns; i++) {
                // Types 1000, 1400 and 1406 expect Film items and 1200 expects image URL strings;
                // any other type adds no cards but leaves the section visible.
                switch (view_type) {
                    case 1000:
                    case 1400:
                    case 1406:
                        addView(createCard(activity, (Film) items.get(i)), i, p);
                        break;
                    case 1200:
                        // The whole items list is passed on, so the pager gets every URL,
                        // including those beyond the shown columns.
                        addView(createLandscapeCard(activity, (String) items.get(i), (List<String>) items, i, film), i, p);
                        break;
                    default:
                        break;
                }
            }
            setSeeMoreVisibility(items.size() > columns ? true : false);
        } else {
            setVisibility(View.GONE);
        }
    }

    public View getSeeMoreView() {
        return seeMoreView;
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    /**
     * Swaps between the error message and the card row; showing the error also hides the progress
     * bar.
     */
    public void setNoActorsVisibility(boolean isVisible) {
        errorMessageView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        contentLayout.setVisibility(isVisible ? View.GONE : View.VISIBLE);
        if (isVisible)
            setProgressBarVisibility(false);
    }

    public void setProgressBarVisibility(boolean isVisible) {
        progressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * The listener goes on the whole header root, not only on seeMoreView, so tapping anywhere on
     * the header triggers it.
     */
    public void setSeeMoreOnClickListener(OnClickListener listener) {
        rootView.setOnClickListener(listener);
    }

    public void setSeeMoreVisibility(boolean value) {
        seeMoreView.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    public void setTitle(int resId) {
        setTitle(getResources().getString(resId));
    }

    public void setTitle(CharSequence text) {
        titleView.setText(text);
    }
}
