/*
 * Binds film items into list rows, picking a binder by the item's runtime type: KP, Hdrezka,
 * Filmix, or a common fallback for any other film. getView inflates a row or reuses a recycled
 * one, keeps its child views in a FilmViews holder stored as the view tag, and passes the item to
 * bindFilm. Each type-specific binder first runs bindCommon for the title and poster, then fills
 * whichever subtitle, status, quality and rating views the row layout has. Category, list type,
 * rating mode and rating visibility live in fields read at bind time, so setters take effect on
 * the next bind. getCount caps the row count when a positive limit is set.
 */
package com.minovex.fs.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.minovex.fs.database.FilmRepository;
import com.minovex.fs.entities.DbFilm;
import com.minovex.fs.util.CategoryUtils;
import com.minovex.fs.util.CommonUtils;
import com.minovex.fs.util.DeviceUtils;
import com.minovex.fs.util.ImageUrlUtils;
import com.minovex.fs.util.UiUtils;
import com.peldavel.conf.AppConfig;

import dkc.video.beta_vbox.R;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.FilmWithRefs;
import dkc.video.services.entities.ShowStatus;
import dkc.video.services.filmix.FilmixFilm;
import dkc.video.services.filmix.model.vidapi.FXLastEp;
import dkc.video.services.filmix.model.vidapi.FXMaxEp;
import dkc.video.services.filmix.model.vidapi.FilmixFilmA;
import dkc.video.services.hdrezka.HdrezkaFilm;
import dkc.video.services.kp.model.KPFilm;

import java.lang.ref.WeakReference;

public class FilmListPresenter extends DataArrayAdapter<Film> {
    /**
     * Held weakly; getContext falls back to the adapter's own context once the referent is
     * cleared.
     */
    private final WeakReference<Fragment> fragmentRef;
    /**
     * Read only by bindFilmix: category 7 suppresses the newest-episode status, and a special
     * category enables it whatever the list type.
     */
    private int categoryId = -1;
    /**
     * Read by applyRating: mode 6 keeps Filmix vote counts when there are any, and mode 15 lets
     * the KP rating override IMDB.
     */
    private int ratingMode = 6;
    /**
     * False by default, so every rating label stays invisible until this is turned on.
     */
    private boolean showRatings;
    /**
     * A list type of "new" or "def", in any letter case, hides the Filmix newest-episode status
     * unless the category is special.
     */
    private String listType = null;
    /**
     * Zero shows every item.
     */
    private int limit = 0;
    private boolean wideLayout;
    private int transitionType;

    /**
     * The fragment's activity becomes the base context passed to DataArrayAdapter.
     */
    public FilmListPresenter(Fragment fragment, int layout) {
        super(fragment.getActivity(), layout);
        fragmentRef = new WeakReference<>(fragment);
    }

    /**
     * Child views of one row; a field is null when the layout lacks that id, and each binder
     * checks the field before use. Which fields are null also changes the output, for example the
     * year is added to the title only when there is no subtitle or status view.
     */
    public static class FilmViews {
        public ImageView thumbnail;
        public TextView title;
        public TextView subtitle;
        public TextView status;
        public TextView votes;
        public TextView ratingTl;
        public TextView quality;
    }

    /**
     * Looks up every view by id once per inflated row, so recycled rows skip the lookups.
     */
    public static FilmViews createHolder(View v) {
        FilmViews holder = new FilmViews();
        holder.thumbnail = v.findViewById(R.id.thumbnail);
        holder.title = v.findViewById(R.id.title);
        holder.subtitle = v.findViewById(R.id.subtitle);
        holder.status = v.findViewById(R.id.status);
        holder.quality = v.findViewById(R.id.quality);
        holder.votes = v.findViewById(R.id.votes);
        holder.ratingTl = v.findViewById(R.id.ratingTL);
        return holder;
    }

    /**
     * Builds a new repository on each call and asks it to update the stored poster; it is called
     * only from the Glide failure listener.
     */
    private void refreshPoster(final Film film) {
        FilmRepository repository = new FilmRepository(getContext());
        repository.updatePoster(film);
    }

    /**
     * Sets the title and starts the poster load; both are skipped for null views. When the row has
     * neither a subtitle nor a status view, the year is folded into the title, so "Title" with
     * year "Y" shows as "Title (Y)". An empty year leaves the name alone.
     */
    private void bindCommon(Film film, FilmViews holder, Context context, boolean forceRefresh) {
        if (null == film || null == holder)
            return;

        if (null != holder.title) {
            String title = film.getName();
            if (null == holder.subtitle && null == holder.status) {
                if (!TextUtils.isEmpty(film.getYear())) {
                    title = String.format("%s (%s)", title, film.getYear());
                }
            }
            holder.title.setText(title);
        }

        if (null != holder.thumbnail) {
            if (null != context) {
                // The poster URL is passed through adjustImageUrl before loading.
                String poster = ImageUrlUtils.adjustImageUrl(film.getPoster(), 2);
                com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                        .centerCrop()
                        .dontAnimate()
                        .error(R.drawable.loading_image);
                // All callers in this file pass false, so the default disk cache strategy applies.
                if (forceRefresh) {
                    options = options.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
                }

                // falls back to the proxied poster url
                com.bumptech.glide.RequestBuilder<Drawable> requestBuilder = com.bumptech.glide.Glide
                        .with(context)
                        .load(poster)
                        .error(com.bumptech.glide.Glide
                                .with(context)
                                .load(ImageUrlUtils.toProxyUrl(poster)));

                if (film instanceof DbFilm) {
                    // a stored film whose poster fails to load gets its poster refreshed
                    requestBuilder = requestBuilder.listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                            refreshPoster(film);
                            // Returning false lets Glide go on with its own error handling, which
                            // is the proxy-URL request and then the error drawable.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false lets Glide put the drawable into the target as
                            // usual.
                            return false;
                        }
                    });
                }

                requestBuilder
                        .apply(options)
                        .into(holder.thumbnail);
            }

            // The transition name is set even when context is null, so the shared-element name
            // stays tied to the poster file name.
            if (DeviceUtils.hasLollipopApi()) {
                ViewCompat.setTransitionName(holder.thumbnail, "cover" + ImageUrlUtils.getFileName(film.getPoster()));
            }
        }
    }

    /**
     * Builds the subtitle from the year and original name, so year "Y" with original name "O"
     * gives "Y / O", only "O" gives "O", and no original name leaves the year alone. The status
     * comes from the added info. It may then be replaced by the newest episode, and it falls back
     * to the genre when empty.
     */
    private void bindFilmix(FilmixFilm film, FilmViews holder, Context context, boolean forceRefresh) {
        bindCommon(film, holder, context, forceRefresh);
        if (null == film || null == holder)
            return;

        String subtitle = film.getYear();
        if (!TextUtils.isEmpty(film.getOriginalName())) {
            if (!TextUtils.isEmpty(subtitle))
                subtitle = subtitle + " / ";
            else
                subtitle = "";
            subtitle = subtitle + film.getOriginalName();
        }
        String status = film.getAddedInfo();
        ShowStatus showStatus = film.getShowStatusFromAddedInfo();

        if (film instanceof FilmixFilmA) {
            FilmixFilmA fa = (FilmixFilmA) film;
            FXMaxEp me = fa.getMaxEp();
            // Because && binds tighter than ||, this reads: a max episode exists, the category
            // isn't 7, and either the category is special or the list type is neither "new" nor
            // "def". A null list type passes the second check.
            if (me != null && categoryId != 7 && (CategoryUtils.isSpecialCategoryId(categoryId) || !"new".equalsIgnoreCase(listType) && !"def".equalsIgnoreCase(listType))) {
                FXLastEp ep = fa.getLastEp();
                // show the newest episode unless the last watched one is already up to date
                if (ep == null || me.season > ep.season || (me.season == ep.season && me.getEpisodeNum() > ep.getEpisodeNum())) {
                    // Example: max episode season 2 episode 5 against last episode season 2
                    // episode 3 gives "5 серия (2 сезон)" with a ShowStatus of (2, 5).
                    status = String.format("%d серия (%d сезон)", me.getEpisodeNum(), me.season);
                    showStatus = new ShowStatus(me.season, me.getEpisodeNum());
                }
            }
        }


        if (TextUtils.isEmpty(status) && !TextUtils.isEmpty(film.getGenre()))
            status = film.getGenre();

        String quality = "";
        // Quality text is shown only when the config flag is on; otherwise it stays empty and the
        // view is hidden.
        if (AppConfig.getBoolean(context, "fx_cat_show_quality", Boolean.FALSE)) {
            quality = film.getQuality();
        }

        if (null != holder.subtitle) {
            holder.subtitle.setText(subtitle);
            // An empty subtitle collapses with GONE, while empty status and quality use INVISIBLE
            // and keep their space.
            UiUtils.setVisibilityIfChanged(holder.subtitle, null != subtitle && subtitle.length() > 0 ? View.VISIBLE : View.GONE);
        }

        if (null != holder.status) {
            holder.status.setText(status);
            UiUtils.setVisibilityIfChanged(holder.status, !TextUtils.isEmpty(status) ? View.VISIBLE : View.INVISIBLE);
        } else if (!TextUtils.isEmpty(status) && null != showStatus) {
            quality = String.format("s%de%d", showStatus.getLastSeason(), showStatus.getLastEpisode());
        }

        if (null != holder.quality) {
            holder.quality.setText(quality);
            UiUtils.setVisibilityIfChanged(holder.quality, !TextUtils.isEmpty(quality) ? View.VISIBLE : View.INVISIBLE);
        }

        // A row with a votes view gets the prefixed badge text; otherwise the plain label goes
        // into ratingTl, which applyRating ignores when null.
        if (null != holder.votes) {
            bindRatingBadge(film, holder.votes, ratingMode, showRatings);
        } else {
            bindRating(film, holder.ratingTl, ratingMode, showRatings);
        }
    }

    /**
     * Hdrezka rows show the info line as the subtitle and the status text in the episode colour.
     * Quality and rating views are always cleared and hidden, even when showRatings is on.
     */
    private void bindHdrezka(HdrezkaFilm film, FilmViews holder, Context context, boolean forceRefresh) {
        bindCommon(film, holder, context, forceRefresh);
        if (null == film || null == holder)
            return;

        String subtitle = film.getInfo();

        String status = "";
        if (film.getStatus() != null) {
            status = film.getStatus();
        }

        if (null != holder.subtitle) {
            holder.subtitle.setText(subtitle);
            UiUtils.setVisibilityIfChanged(holder.subtitle, null != subtitle && subtitle.length() > 0 ? View.VISIBLE : View.GONE);
        }

        if (null != holder.status) {
            holder.status.setText(status);
            UiUtils.setVisibilityIfChanged(holder.status, null != status && status.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            holder.status.setTextColor(holder.status.getResources().getColor(R.color.episode_num));
        }

        if (null != holder.quality) {
            holder.quality.setText("");
            UiUtils.setVisibilityIfChanged(holder.quality, View.INVISIBLE);
        }

        // Only one rating view is cleared: when a votes view exists, ratingTl is left untouched.
        if (null != holder.votes) {
            holder.votes.setText("");
            UiUtils.setVisibilityIfChanged(holder.votes, View.INVISIBLE);
        } else if (null != holder.ratingTl) {
            holder.ratingTl.setText("");
            UiUtils.setVisibilityIfChanged(holder.ratingTl, View.INVISIBLE);
        }

    }

    /**
     * Builds the status from genre then country, and when an original name exists it becomes the
     * subtitle and the year moves to the front of the status. Example: genre "drama", country "X",
     * original "O", year "Y" gives subtitle "O" and status "Y, drama, X". Without an original name
     * the subtitle is "Y" and the status is "drama, X".
     */
    private void bindKp(KPFilm film, FilmViews holder, Context context, boolean forceRefresh) {
        bindCommon(film, holder, context, forceRefresh);
        if (null == film || null == holder)
            return;

        String subtitle = film.getYear();

        String status = "";
        if (film.getGenre() != null) {
            status = film.getGenre();
        }
        if (!TextUtils.isEmpty(film.getCountry())) {
            status = (!TextUtils.isEmpty(status) ? status + ", " : "") + film.getCountry();
        }
        if (!TextUtils.isEmpty(film.getOriginalName())) {
            subtitle = film.getOriginalName();
            if (!TextUtils.isEmpty(film.getYear()))
                status = film.getYear() + (!TextUtils.isEmpty(status) ? ", " + status : "");
        }

        if (null != holder.subtitle) {
            holder.subtitle.setText(subtitle);
            UiUtils.setVisibilityIfChanged(holder.subtitle, null != subtitle && subtitle.length() > 0 ? View.VISIBLE : View.GONE);
        }

        if (null != holder.status) {
            holder.status.setText(status);
            UiUtils.setVisibilityIfChanged(holder.status, null != status && status.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            holder.status.setTextColor(holder.status.getResources().getColor(R.color.episode_num));
        }

        if (null != holder.quality) {
            holder.quality.setText("");
            UiUtils.setVisibilityIfChanged(holder.quality, View.INVISIBLE);
        }


        if (null != holder.votes) {
            bindRatingBadge(film, holder.votes, ratingMode, showRatings);
        } else {
            bindRating(film, holder.ratingTl, ratingMode, showRatings);
        }
    }

    /**
     * Plain rating text without a source prefix.
     */
    public static void bindRating(Film film, View ratingLabel, int ratingMode, boolean showRating) {
        applyRating(film, ratingLabel, ratingMode, false, false, showRating);
    }

    /**
     * Same as bindRating, but the text gets an "IMDB: " or "КП: " prefix.
     */
    public static void bindRatingBadge(Film film, View ratingLabel, int ratingMode, boolean showRating) {
        applyRating(film, ratingLabel, ratingMode, true, false, showRating);
    }

    /**
     * Fills the label from the film's ratings. Filmix vote counts come first, as in "+12/-3". They
     * are kept under mode 6; otherwise, or when there are no votes, an IMDB or KP rating replaces
     * them. Example: IMDB 7.2, KP 6.8 and mode 6 without votes show the IMDB value with the top
     * colour; mode 15 shows the KP value with the mid colour.
     */
    private static void applyRating(Film film, View ratingLabel, int ratingMode, boolean prefixLabel, boolean colorBg, boolean showRating) {
        if (null == ratingLabel)
            return;

        int ratingTLColorRes = R.color.grid_over_bg;
        String ratingLabelText = "";

        if (showRating) {
            // A rating of zero or below counts as absent and is never shown.
            float imdbRating = 0;
            float kpRating = 0;
            if (film instanceof FilmixFilm) {
                FilmixFilm f = ((FilmixFilm) film);
                if (f.getRatePos() > 0)
                    ratingLabelText = ratingLabelText + String.format("+%d", f.getRatePos());
                if (f.getRateNeg() > 0) {
                    if (!TextUtils.isEmpty(ratingLabelText))
                        ratingLabelText = ratingLabelText + "/";
                    ratingLabelText = ratingLabelText + String.format("-%d", f.getRateNeg());
                }
            }

            // mode 6 keeps the Filmix votes when there are any
            if (TextUtils.isEmpty(ratingLabelText) || ratingMode != 6) {

                // The first matching branch supplies the ratings; a missing sub-rating counts as
                // 0.
                if (film instanceof FilmWithRefs && ((FilmWithRefs) film).getRatings() != null) {
                    FilmWithRefs f = (FilmWithRefs) film;
                    kpRating = f.getRatings().kp_rating != null ? f.getRatings().kp_rating.getRatingVal() : 0;
                    imdbRating = f.getRatings().imdb_rating != null ? f.getRatings().imdb_rating.getRatingVal() : 0;
                } else if (film instanceof KPFilm && ((KPFilm) film).getRatings() != null) {
                    KPFilm f = (KPFilm) film;
                    kpRating = f.getRatings().kp_rating != null ? f.getRatings().kp_rating.getRatingVal() : 0;
                    imdbRating = f.getRatings().imdb_rating != null ? f.getRatings().imdb_rating.getRatingVal() : 0;
                } else if (film instanceof FilmixFilmA) {
                    kpRating = ((FilmixFilmA) film).getKpRating();
                    imdbRating = ((FilmixFilmA) film).getImdbRating();
                }

                if (imdbRating > 0) {
                    // 7 and up maps to the top colour, 4 up to 7 to mid, and anything lower to
                    // low.
                    ratingTLColorRes = imdbRating >= 7 ? R.color.rating_top_bg : (imdbRating >= 4 ? R.color.rating_mid_bg : R.color.rating_low_bg);
                    ratingLabelText = CommonUtils.formatRating(imdbRating);
                    if (prefixLabel)
                        ratingLabelText = "IMDB: " + ratingLabelText;
                }
                // mode 15 prefers the KP rating over IMDB
                if (kpRating > 0 && (ratingMode == 15 || imdbRating <= 0)) {
                    ratingTLColorRes = kpRating >= 7 ? R.color.rating_top_bg : (kpRating >= 4 ? R.color.rating_mid_bg : R.color.rating_low_bg);
                    ratingLabelText = CommonUtils.formatRating(kpRating);
                    if (prefixLabel)
                        ratingLabelText = "КП: " + ratingLabelText;
                }
            }

            if (ratingLabel instanceof TextView)
                ((TextView) ratingLabel).setText(ratingLabelText);

            if (colorBg) {
                ratingLabel.setBackgroundResource(ratingTLColorRes);
                if (ratingLabel instanceof TextView)
                    ((TextView) ratingLabel).setTextColor(ratingLabel.getResources().getColor(R.color.nat_banner_cta));
            }
        }
        // When showRating is false the text is left as it was, and the view is only made
        // invisible.
        UiUtils.setVisibilityIfChanged(ratingLabel, !TextUtils.isEmpty(ratingLabelText) && showRating ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Prefers the fragment's activity; if the fragment is still referenced but detached,
     * getActivity returns null and that null is returned.
     */
    @Override
    public Context getContext() {
        if (fragmentRef.get() != null)
            return fragmentRef.get().getActivity();
        else
            return super.getContext();
    }

    /**
     * A recycled view must carry the FilmViews tag set here, because the cast on reuse relies on
     * it.
     */
    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        FilmViews holder = null;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(getLayoutResId(), parent, false);
            holder = createHolder(view);
            if (holder != null)
                view.setTag(holder);
        }
        if (holder == null)
            holder = (FilmViews) view.getTag();

        Film film = getItem(position);
        bindFilm(film, holder, getContext());

        return view;
    }

    /**
     * Checks run in order KP, Hdrezka, Filmix, so a film matching several types is bound by the
     * first match. This method is public, so external views can be bound with this presenter's
     * settings.
     */
    public void bindFilm(Film film, FilmViews holder, Context context) {
        if (film instanceof KPFilm)
            bindKp((KPFilm) film, holder, context, false);
        else if (film instanceof HdrezkaFilm)
            bindHdrezka((HdrezkaFilm) film, holder, context, false);
        else if (film instanceof FilmixFilm)
            bindFilmix((FilmixFilm) film, holder, context, false);
        else
            bindCommon(film, holder, context, false);
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getRatingMode() {
        return ratingMode;
    }

    public String getListType() {
        return listType;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setRatingMode(int ratingMode) {
        this.ratingMode = ratingMode;
    }

    public void setShowRatings(boolean showRatings) {
        this.showRatings = showRatings;
    }

    public void setListType(String listType) {
        this.listType = listType;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * Example: 30 items with limit 10 report 10 rows; limit 0 or below reports all 30.
     */
    @Override
    public int getCount() {
        int count = super.getCount();
        return limit > 0 ? Math.min(count, limit) : count;
    }

    public void setWideLayout(boolean wideLayout) {
        this.wideLayout = wideLayout;
    }

    public void setTransitionType(int transitionType) {
        this.transitionType = transitionType;
    }
}
