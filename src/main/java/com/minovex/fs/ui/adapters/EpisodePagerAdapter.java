/*
 * Supplies a ViewPager with one inflated page per episode, filled from the adapter's own copy of
 * the episode list. setEpisodes replaces that copy and notifies the pager, and because
 * getItemPosition reports every page as gone, all live pages are rebuilt after each change.
 * instantiateItem inflates the page, attaches it to the container and fills it through bindPage,
 * which refreshPage also uses to rebind a page that already exists. getEpisodeAt and findPosition
 * translate between pager positions and episodes.
 */
package com.minovex.fs.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import dkc.video.beta_vbox.R;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.ShowSchedule;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class EpisodePagerAdapter extends PagerAdapter {

    private Context context;
    /**
     * Created here and only changed in place by setEpisodes, so it is never null.
     */
    private List<ShowSchedule.Episode> episodes = new ArrayList<>();

    private Film film;

    public EpisodePagerAdapter(Context context, Film film) {
        super();
        this.context = context;
        this.film = film;
    }

    @Override
    public int getCount() {
        return episodes.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and re-instantiate each page on
        // notifyDataSetChanged, so no page keeps showing an episode from the previous list.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as its key, so identity comparison is
        // enough.
        return view == o;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return episodes.get(position).getTitle();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ShowSchedule.Episode episode = episodes.get(position);
        // Inflated without attaching so the exact view can be added here and then returned as the
        // page key.
        ViewGroup page = (ViewGroup) LayoutInflater.from(context)
                .inflate(R.layout.episode_page, container, false);
        container.addView(page);
        bindPage(page, episode);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Nullable
    public ShowSchedule.Episode getEpisodeAt(int position) {
        if (position >= 0 && position < episodes.size()) {
            return episodes.get(position);
        }
        return null;
    }

    /**
     * Returns the first index matching both numbers, and 0 when nothing matches or the list is
     * empty. With S1E1 and S1E2 loaded, findPosition(1, 2) gives 1, while findPosition(2, 1) gives
     * 0, the same as a match on the first page.
     */
    public int findPosition(int season, int episode) {
        if (episodes != null) {
            for (int i = 0; i < episodes.size(); i++) {
                if (episodes.get(i).getEpisode() == episode && episodes.get(i).getSeason() == season) return i;
            }
        }
        return 0;
    }

    private void bindPage(ViewGroup page, ShowSchedule.Episode episode) {
        page.setTag(episode.getId());
        ((TextView)page.findViewById(R.id.episode_name)).setText(episode.getTitle());
        // Each field is either set or cleared because refreshPage can rebind a page that still
        // shows another episode's values.
        if (episode.getDate() != null) {
            ((TextView) page.findViewById(R.id.aired))
                    .setText(String.format(context.getString(R.string.episode_info_aired),
                            DateFormat.getDateInstance().format(episode.getDate())));
        } else {
            ((TextView) page.findViewById(R.id.aired)).setText("");
        }
        // Rating and thumbnail exist only on the EpisodeDetails subtype; plain episodes end up
        // with an empty rating and a hidden poster.
        boolean hasDetails = episode instanceof ShowSchedule.EpisodeDetails;
        String s = "";
        if (hasDetails) {
            ShowSchedule.EpisodeDetails ed = (ShowSchedule.EpisodeDetails)episode;
            // A rating of 0 or below leaves the rating text empty.
            if (ed.getRating() > 0) {
                s = String.format(context.getString(R.string.episode_info_tvdb_rating),
                                    ed.getRating());
            }
        }
        ((TextView)page.findViewById(R.id.rating)).setText(s);
        if (!TextUtils.isEmpty(episode.getOverview()))
            ((TextView)page.findViewById(R.id.details_description)).setText(episode.getOverview());
        else
            ((TextView)page.findViewById(R.id.details_description)).setText("");

        // When film is null the show name is not touched, so a rebound page keeps whatever it
        // showed before.
        if (film != null) {
            ((TextView) page.findViewById(R.id.showName)).setText(film.getFullName());
        }

        // The format receives the episode number first and the season second, so the string
        // resource must use that argument order.
        s = String.format(context.getString(R.string.episode_num), episode.getEpisode(), episode.getSeason());
        if (!TextUtils.isEmpty(episode.getOrigTitle())) {
            s = s + " " + episode.getOrigTitle();
        }
        ((TextView)page.findViewById(R.id.episodeNum)).setText(s);

        // The poster view may be missing from the layout, in which case image handling is skipped.
        ImageView view = (ImageView) page.findViewById(R.id.poster);
        if (view != null) {

            String thumbnailUrl = hasDetails && ((ShowSchedule.EpisodeDetails)episode).getThumbnail() != null
                    ? ((ShowSchedule.EpisodeDetails)episode).getThumbnail() : null;
            // A null or empty URL clears any Glide request on the view and hides it, so a rebound
            // page does not show the previous episode's image.
            if (!TextUtils.isEmpty(thumbnailUrl)) {
                view.setVisibility(View.VISIBLE);
                RequestOptions options = new RequestOptions().dontAnimate()
                        .error(R.drawable.nobackdrop);
                Glide.with(context).load(thumbnailUrl).apply(options).into(view);
            } else {
                Glide.with(context).clear(view);
                view.setVisibility(View.GONE);
            }
        }
    }

    public void refreshPage(ViewGroup page, ShowSchedule.Episode episode) {
        bindPage(page, episode);
    }

    public void setEpisodes(List<ShowSchedule.Episode> episodes) {
        // A null list is ignored and keeps the current pages; otherwise the items are copied into
        // the adapter's own list.
        if (episodes != null) {
            this.episodes.clear();
            this.episodes.addAll(episodes);
            notifyDataSetChanged();
        }
    }
}
