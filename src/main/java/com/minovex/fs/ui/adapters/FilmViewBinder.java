/*
 * Fills a row for a Film: createHolder looks up the row's views by id, and bindFilm writes title,
 * subtitle, status, episode badge and poster into them. A view missing from the layout stays null
 * and its part is skipped, and the text layout changes with which views exist. The helpers are
 * static; the protected constructor passes null data to DataArrayAdapter.
 */
package com.minovex.fs.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.minovex.fs.database.FilmRepository;
import com.minovex.fs.entities.DbFilm;
import com.minovex.fs.entities.HistFilm;
import com.minovex.fs.util.DeviceUtils;
import com.minovex.fs.util.ImageUrlUtils;
import com.minovex.fs.util.UiUtils;

import dkc.video.beta_vbox.R;
import dkc.video.services.NumberParser;
import dkc.video.services.entities.Film;

public class FilmViewBinder extends DataArrayAdapter<Film> {

	protected FilmViewBinder() {
		super(null, 0);
	}

	public static class FilmViewHolder {
		public ImageView thumbnail;
		public TextView title;
		public TextView subtitle;
		public TextView status;
		public TextView votes;
		public TextView quality;
	}

	/**
	 * Does nothing when film or holder is null. forceRefresh only changes the disk cache strategy
	 * of the poster request.
	 */
	public static void bindFilm(final Film film, final FilmViewHolder holder, final Context context, boolean forceRefresh) {
		if (film != null && holder != null) {
			// newEpisode is true only for a HistFilm with an unseen episode, and it picks the
			// highlight colour for the status and the episode badge.
			boolean newEpisode = film instanceof HistFilm && ((HistFilm) film).isHasUnseenEpisode();

			// Set title
			if (holder.title != null) {
				String title = film.getName();
				// The year goes into the title only when there is neither a subtitle nor a status
				// view, e.g. "Alien" and "1979" give "Alien (1979)".
				if (holder.subtitle == null && holder.status == null && !TextUtils.isEmpty(film.getYear())) {
					title = String.format("%s (%s)", title, film.getYear());
				}
				holder.title.setText(title);
			}

			String status = film instanceof DbFilm ? ((DbFilm) film).getStatus() : "";

			String subTitle = film.getYear();
			String statusText = status;
			// With an original name, that name becomes the subtitle and the year moves into the
			// status text: year 1979 and status "s1e3" give "1979 / s1e3", no status gives "1979",
			// and no year gives the bare status. Without an original name, the subtitle is the
			// year and the status text is the status.
			if (!TextUtils.isEmpty(film.getOriginalName())) {
				subTitle = film.getOriginalName();
				statusText = !TextUtils.isEmpty(status) ? " / " + status : status;
				statusText = TextUtils.isEmpty(film.getYear()) ? status : film.getYear() + statusText;
			}

			if (holder.subtitle != null) {
				holder.subtitle.setText(subTitle);
				// An empty subtitle is removed from the layout, while an empty status below only
				// turns invisible and keeps its space.
				UiUtils.setVisibilityIfChanged(holder.subtitle, subTitle != null && subTitle.length() > 0 ? View.VISIBLE : View.GONE);
			}

			if (holder.status != null) {
				holder.status.setText(statusText);
				UiUtils.setVisibilityIfChanged(holder.status, statusText != null && statusText.length() > 0 ? View.VISIBLE : View.INVISIBLE);
				holder.status.setTextColor(holder.status.getResources().getColor(newEpisode ? R.color.episode_num_new : R.color.episode_num));
			}

			// Without a status view, show the season and episode parsed from the film's status
			String episodeText = "";
			if (holder.quality != null) {
				// This applies only without a status view: the season and episode are parsed from
				// the status, e.g. 1 and 3 give "s01e03". Text that cannot be parsed leaves the
				// badge empty and invisible.
				if (holder.status == null && TextUtils.isEmpty(episodeText)) {
					int[] episode = NumberParser.parseSeasonEpisode(status);
					if (episode != null && episode.length == 2) {
						episodeText = String.format("s%02de%02d", episode[0], episode[1]);
						holder.quality.setTextColor(holder.quality.getResources().getColor(newEpisode ? R.color.episode_num_new : R.color.episode_num));
					}
				}

				holder.quality.setText(episodeText);
				UiUtils.setVisibilityIfChanged(holder.quality, TextUtils.isEmpty(episodeText) ? View.INVISIBLE : View.VISIBLE);
			}

			if (holder.votes != null) {
				holder.votes.setText("");
				UiUtils.setVisibilityIfChanged(holder.votes, View.INVISIBLE);
			}

			// Set thumbnail
			if (holder.thumbnail != null) {
				if (context != null) {
					// The loading image serves as both placeholder and error drawable, and
					// forceRefresh switches the disk cache strategy to ALL.
					RequestOptions options = new RequestOptions().centerCrop().dontAnimate().error(R.drawable.loading_image).dontAnimate().placeholder(R.drawable.loading_image);
					if (forceRefresh)
						options = options.diskCacheStrategy(DiskCacheStrategy.ALL);
					if (TextUtils.isEmpty(film.getPoster()))
						Glide.with(context).load(R.drawable.loading_image).apply(options).into(holder.thumbnail);
					else {
						final String url = film.getPoster();
						RequestBuilder<Drawable> request = Glide.with(context).load(ImageUrlUtils.adjustImageUrl(url, 2)).apply(options);
						// For a DbFilm, a failed load asks the repository to update the poster;
						// returning false lets Glide apply the error drawable or the image as
						// usual.
						if (film instanceof DbFilm)
							request = request.listener(new RequestListener<Drawable>() {
								@Override
								public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
									ImageUrlUtils.adjustImageUrl(updatePoster(context, film), 2);
									return false;
								}

								@Override
								public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
									return false;
								}
							});
						request.into(holder.thumbnail);
					}
				}

				// The transition name is set even without a context, built from the poster's file
				// name, so shared element transitions can match this thumbnail.
				if (DeviceUtils.hasLollipopApi())
					ViewCompat.setTransitionName(holder.thumbnail, "cover" + ImageUrlUtils.getFileName(film.getPoster()));
			}
		}
	}

	/**
	 * Creates a new FilmRepository on each call and returns whatever its updatePoster returns.
	 */
	private static String updatePoster(Context context, Film film) {
		FilmRepository repo = new FilmRepository(context);
		return repo.updatePoster(film);
	}

	/**
	 * Ids absent from the layout leave null fields, which bindFilm skips.
	 */
	public static FilmViewHolder createHolder(View convertView) {
		FilmViewHolder holder = new FilmViewHolder();
		holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
		holder.title = (TextView) convertView.findViewById(R.id.title);
		holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
		holder.status = (TextView) convertView.findViewById(R.id.status);
		holder.quality = (TextView) convertView.findViewById(R.id.quality);
		holder.votes = (TextView) convertView.findViewById(R.id.votes);
		return holder;
	}

}
