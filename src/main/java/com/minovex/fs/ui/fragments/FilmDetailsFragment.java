/*
 * Shows a film's details screen: titles, poster, year and show status, description, country,
 * duration, genre, cast, ratings and age rating, plus a trailer button and card rows of
 * screenshots and similar films. The film comes from the hosting activity through FilmProvider.
 * showFilm fills the text rows and then calls loadExtras, which starts background Rx requests for
 * screenshots and two kinds of similar films. Each result is stored in a list field and bound into
 * a HorizontalCardLayout on the main thread. The lists are written in onSaveInstanceState and read
 * back in restoreState, so a recreated fragment rebinds them instead of fetching them again;
 * onViewCreated must have looked up the card layouts and card sizes before any bind method runs.
 */
package com.minovex.fs.ui.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.minovex.fs.FSApp;
import com.minovex.fs.database.FilmRefStore;
import com.minovex.fs.entities.KPFilmsGroup;
import com.minovex.fs.film.FilmLookup;
import com.minovex.fs.film.FilmixSource;
import com.minovex.fs.film.ScreenshotLoader;
import com.minovex.fs.database.WatchHistoryDb;
import com.minovex.fs.film.TrailerLoader;
import com.minovex.fs.sources.VideoSources;
import com.minovex.fs.ui.HorizontalCardLayout;
import com.minovex.fs.ui.activities.RelatedFilms;
import com.minovex.fs.util.AppSettings;
import com.minovex.fs.util.CommonUtils;
import com.minovex.fs.util.DeviceUtils;
import com.minovex.fs.util.ImageUrlUtils;
import com.minovex.fs.util.PlaybackLauncher;
import com.minovex.fs.util.UiUtils;
import com.trello.rxlifecycle3.android.FragmentEvent;

import dkc.video.beta_vbox.R;
import dkc.video.hdbox.ui.rx.RxFragment;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.FilmRef;
import dkc.video.services.entities.FilmWithRefs;
import dkc.video.services.entities.ShowStatus;
import dkc.video.services.entities.Video;
import dkc.video.services.kp.KPUrlUtils;
import dkc.video.services.kp.model.KPRatings;

import app.film.text.AltNames;
import app.i18n.LabelTranslator;
import app.ui.MessageUtilsKt;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base for details screens. getFilm returns a film only when the hosting activity
 * implements FilmProvider; otherwise it returns null, and the bind and open methods that check it
 * do nothing.
 */
public abstract class FilmDetailsFragment extends RxFragment {

    /**
     * Turns the raw genre and country lists into display text in showGenre and showCountry.
     */
    protected final LabelTranslator formatter = new LabelTranslator();
    /**
     * These three lists are null until a request delivers a result or restoreState reads them
     * back. null means not loaded, which is different from an empty list that was loaded.
     */
    private ArrayList<Film> filmixSimilarFilms;
    private ArrayList<KPFilmsGroup> kpSimilarGroups;
    private ArrayList<String> screenshots;
    /**
     * Card rows found in onViewCreated; the bind methods use them without a null check, so they
     * must run after the view exists.
     */
    private HorizontalCardLayout kpSequelsLayout;
    private HorizontalCardLayout kpSimilarLayout;
    private HorizontalCardLayout kpRelatedLayout;
    private HorizontalCardLayout photoCards;
    private HorizontalCardLayout filmixSimilarLayout;
    /**
     * cardWidth and photoWidth start as dimension resources and are then overwritten with the
     * stretched width computed in each layout pass, so a later row computes its columns from the
     * width left by the previous one.
     */
    int cardWidth;
    int photoWidth;
    int gridSpacing = 0;
    /**
     * Kept so that onDestroy can release the most recent trailer player.
     */
    private PlaybackLauncher trailerPlayer;
    /**
     * Each set's size() doubles as an "already started" flag: loadTrailer and loadExtras check it
     * before they start work, and clear() disposes its entries and sets size() back to 0.
     */
    private io.reactivex.disposables.CompositeDisposable trailerDisposables = new io.reactivex.disposables.CompositeDisposable();
    private io.reactivex.disposables.CompositeDisposable loadDisposables = new io.reactivex.disposables.CompositeDisposable();
    private io.reactivex.disposables.CompositeDisposable screenshotDisposables = new io.reactivex.disposables.CompositeDisposable();

    /**
     * Returns an empty string when status is null or the last season is 0 or less;
     * setDetailRowStyled then hides the row. Example: season 3, episode 5 with the season finished
     * gives the formatted status text followed by the season-finished label in parentheses. Season
     * finished is checked first, so when both flags are set only that suffix is added.
     */
    private String formatShowStatus(ShowStatus status) {
        String res = "";
        if (status != null && status.getLastSeason() > 0) {
            res = String.format(getString(R.string.show_status_text),
                    status.getLastSeason(),
                    status.getLastEpisode());

            if (status.isSeasonFinished()) {
                res = String.format("%s (%s)", res,
                        getString(R.string.status_season_finished));
            } else if (status.isShowFinished()) {
                res = String.format("%s (%s)", res,
                        getString(R.string.status_show_finished));
            }
        }

        return res;
    }

    /**
     * Runs the Filmix similar-film request on the io scheduler and delivers on the main thread,
     * bound until DESTROY. A null result is ignored and errors are logged with the film id, which
     * leaves filmixSimilarFilms null.
     */
    private void loadFilmixSimilar(Film film) {

        loadDisposables.add(
                FilmixSource.getSimilarFilms(film, getContext().getApplicationContext())
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .compose(bindUntilEvent(FragmentEvent.DESTROY))
                        .subscribe(filmixFilms -> {
                                    if (filmixFilms != null) {
                                        setFilmixSimilar(filmixFilms);
                                    }
                                },
                                error -> {
                                    if (error != null) {
                                        timber.log.Timber.e(error, film.getId());
                                    }
                                })
        );
    }

    /**
     * Same flow for the KP recommendations. Each delivered value is a single KPFilmsGroup that
     * updateKpSimilar merges by key.
     */
    private void loadKpSimilar(Film film) {

        loadDisposables.add(
                FilmLookup.loadSimilarFilms(film, getContext().getApplicationContext())
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .compose(bindUntilEvent(FragmentEvent.DESTROY))
                        .subscribe(kpFilms -> {
                                    if (kpFilms != null) {
                                        updateKpSimilar(kpFilms);
                                    }
                                },
                                error -> {
                                    if (error != null) {
                                        timber.log.Timber.e(error, film.getId());
                                    }
                                })
        );
    }

    /**
     * Called from every showFilm call, so the checks below keep repeated onStart and refreshFilm
     * calls from starting duplicate requests. The casts to Film are valid because FilmWithRefs is
     * used as a Film everywhere in this class.
     */
    private void loadExtras(FilmWithRefs film) {
        if (film != null) {
            // Screenshots are requested only while screenshotDisposables.size() is 0, no list is held
            // yet and gallery previews are enabled. A list restored from saved state is therefore
            // never fetched again.
            if (screenshotDisposables.size() == 0 && screenshots == null && AppSettings.isShowGalleryPreviews(getContext().getApplicationContext())) {
                loadScreenshots((Film) film);
            }

            // Both similar-film requests share loadDisposables. Once it reports a non-zero size(),
            // neither is started again, even if only one of them ran.
            if (loadDisposables.size() == 0) {
                if (filmixSimilarFilms == null && AppSettings.isShowFilmixSimilar(getContext().getApplicationContext())) {
                    loadFilmixSimilar((Film) film);
                }
                if (kpSimilarGroups == null && AppSettings.isShowKpRecommendations(getContext().getApplicationContext())) {
                    loadKpSimilar((Film) film);
                }
            }
        }
    }

    /**
     * The disposable is added before any result arrives, so a second loadExtras call in the
     * meantime sees size() above 0 and skips the request.
     */
    private void loadScreenshots(Film film) {
        timber.log.Timber.d("loadScreenshots");
        screenshotDisposables.add(ScreenshotLoader.getScreenshotsLimited(getContext().getApplicationContext(), film)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(screens -> {
                    timber.log.Timber.d("notifyGalleryUpdated");
                    if (screens != null) {
                        setScreenshots(screens);
                    }
                }, error -> {
                    if (error != null) {
                        timber.log.Timber.e(error, film.getId());
                    }
                })
        );
    }

    /**
     * Replaces the list contents rather than appending, then rebinds the Filmix row. Example: an
     * old list of 4 films and a new result of 3 leaves exactly those 3.
     */
    private void setFilmixSimilar(List<Film> films) {
        if (filmixSimilarFilms == null) {
            filmixSimilarFilms = new ArrayList<>();
        }
        filmixSimilarFilms.clear();
        filmixSimilarFilms.addAll(films);
        bindFilmixSimilar();
    }

    /**
     * Replaces the stored screenshot URLs. bindScreenshots returns without showing anything when
     * the activity provides no film.
     */
    private void setScreenshots(List<String> screens) {
        if (screenshots == null) {
            screenshots = new ArrayList<>();
        }
        screenshots.clear();
        screenshots.addAll(screens);
        bindScreenshots(getFilm());
    }

    /**
     * Merges a group into kpSimilarGroups by key, ignoring case. Example: if the list holds
     * "kp_similar_films" and a group keyed "KP_SIMILAR_FILMS" arrives, it replaces the entry at
     * the same index; an unseen key is appended. Only the incoming group is rebound, not the whole
     * list.
     */
    private void updateKpSimilar(KPFilmsGroup group) {
        if (kpSimilarGroups == null) {
            kpSimilarGroups = new ArrayList<>();
        }
        boolean updated = false;
        for (int i = 0; i < kpSimilarGroups.size(); i++) {
            if (kpSimilarGroups.get(i).getKey().equalsIgnoreCase(group.getKey())) {
                kpSimilarGroups.set(i, group);
                updated = true;
                break;
            }
        }
        if (!updated) {
            kpSimilarGroups.add(group);
        }
        bindKpGroup(group);
    }

    /**
     * Clears trailerDisposables first so that size() drops to 0 and loadTrailer accepts the next
     * tap. The button text goes back to the trailer label. A null trailer hides the button and
     * shows a failure toast.
     */
    private void onTrailerLoaded(Video trailer) {
        trailerDisposables.clear();
        Button playButton = (Button) getView().findViewById(R.id.play_trailer);
        if (playButton != null) {
            com.github.razir.progressbutton.DrawableButtonExtensionsKt.hideProgress(playButton, R.string.trailer);
        }
        if (trailer != null) {
            playTrailer(trailer);
        } else {
            setTrailerVisible(false);
            MessageUtilsKt.showToastRes(getActivity(), R.string.trailer_load_failed);
        }
    }

    /**
     * Opens RelatedFilms with the extras "films", "title" and "item" (the current film). It does
     * nothing when there is no film or the group holds no films.
     */
    private void openKpGroup(KPFilmsGroup group) {
        Film item = getFilm();
        if (item != null) {
            if (group.getFilms() != null && group.getFilms().size() > 0) {
                Intent intent = new Intent(getActivity(), RelatedFilms.class);
                intent.putExtra("films", group.getFilms());
                intent.putExtra("title", group.getTitle());
                intent.putExtra("item", item);
                getActivity().startActivity(intent);
            }
        }
    }

    /**
     * Same launch as openKpGroup for an arbitrary film list; a null or empty list does nothing.
     */
    private void openFilmList(ArrayList<Film> items, String title) {
        Film item = getFilm();
        if (item != null) {
            if (items != null && items.size() > 0) {
                Intent intent = new Intent(getActivity(), RelatedFilms.class);
                intent.putExtra("films", items);
                intent.putExtra("title", title);
                intent.putExtra("item", item);
                getActivity().startActivity(intent);
            }
        }
    }

    /**
     * Builds a new PlaybackLauncher for each trailer and stores it in trailerPlayer, so onDestroy
     * releases only the latest one.
     */
    private void playTrailer(Video trailer) {

        Film film = getFilm();

        if (film != null && trailer != null) {
            trailerPlayer = new PlaybackLauncher(getActivity(), film,
                    ((FSApp) getActivity().getApplication()).getPrefsHelper(),
                    null);
            trailerPlayer.setActive(false);
            trailerPlayer.playVideo(trailer, 101);
        }

    }

    /**
     * Reads the film from the hosting activity each time instead of caching it, so refreshFilm and
     * onStart pick up whatever the activity currently holds.
     */
    protected Film getFilm() {
        if (getActivity() instanceof FilmProvider) {
            return ((FilmProvider) getActivity()).getFilm();
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the view exists, so getView() is null inside restoreState; the restored
        // lists are bound later in onStart.
        restoreState(savedInstanceState);
    }


    /**
     * Re-renders every row from the activity's current film; loadExtras's checks keep it from
     * fetching again.
     */
    public void refreshFilm() {
        showFilm(getFilm());
    }

    /**
     * Opens the image pager at index 0 with the screenshot list, which is null when none were
     * loaded. It requires a non-empty poster URL.
     */
    protected void openPoster() {
        Film film = getFilm();
        if (film != null && !TextUtils.isEmpty(film.getPoster())) {
            FSApp.openImagePager(getActivity(), film, 0, screenshots);
        }
    }

    /**
     * Prefers saved state and falls back to the fragment arguments, so a caller can seed the lists
     * through arguments under the same keys. A list binds here only if the view already exists;
     * otherwise onStart binds it.
     */
    protected void restoreState(final Bundle savedInstanceState) {
        Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
        if (args != null) {
            if (args.containsKey("kpSimilar")) {
                kpSimilarGroups = (ArrayList<KPFilmsGroup>) args.getSerializable("kpSimilar");
                if (getView() != null) {
                    bindKpGroups();
                }
            }
            if (args.containsKey("filmixSimilar")) {
                filmixSimilarFilms = (ArrayList<Film>) args.getSerializable("filmixSimilar");
                if (getView() != null) {
                    bindFilmixSimilar();
                }
            }
            if (args.containsKey("screenshots")) {
                screenshots = (ArrayList<String>) args.getSerializable("screenshots");
                if (getView() != null) {
                    bindScreenshots(getFilm());
                }
            }
        }
    }

    /**
     * Style 0 makes setDetailRowStyled use the default value appearance.
     */
    protected void setDetailRow(int caption_id, String caption, String text) {
        setDetailRowStyled(caption_id, caption, text, 0);
    }

    /**
     * Clears all three disposable sets before super.onDestroy(), so callbacks still in flight do
     * not touch the fragment afterwards.
     */
    @Override
    public void onDestroy() {
        if (trailerPlayer != null) {
            trailerPlayer.release();
        }
        trailerDisposables.clear();
        loadDisposables.clear();
        screenshotDisposables.clear();
        super.onDestroy();
    }

    /**
     * Finds the row through the activity rather than the fragment view and hides it when either
     * caption or text is empty. Example: caption "Year:" (5 chars) and text "1999" give "Year:
     * 1999" (10 chars); the caption span is set from 0 to 4 and the value span from 5 to 10. A
     * style of 0 or less selects the default details appearance.
     */
    protected void setDetailRowStyled(int caption_id, String caption, String text, int style) {
        TextView row = (TextView) getActivity().findViewById(caption_id);
        if (row == null) {
            return;
        }

        boolean visible = !TextUtils.isEmpty(caption) && !TextUtils.isEmpty(text);
        UiUtils.setVisibilityIfChanged(row, visible ? View.VISIBLE : View.GONE);
        if (visible) {
            makeSelectable(row);
            String row_text = String.format("%s %s", caption, text);
            SpannableString res = new SpannableString(row_text);
            res.setSpan(new TextAppearanceSpan(getActivity(),
                            R.style.VBTextAppearance_VideoDetails_Caption), 0,
                    caption.length() - 1,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            res.setSpan(new TextAppearanceSpan(getActivity(), style <= 0 ? R.style.VBTextAppearance_VideoDetails : style), caption.length(),
                    row_text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            row.setText(res, TextView.BufferType.SPANNABLE);
        }

    }

    /**
     * Text selection is turned off in TV UI mode, where rows are reached with a remote rather than
     * by touch.
     */
    protected void makeSelectable(TextView textView) {
        if (textView != null && !AppSettings.isTvUiMode(getContext())) {
            textView.setTextIsSelectable(true);
        }
    }

    /**
     * A null view is ignored. Empty text hides the view; any other text shows it, makes it
     * selectable and sets it as a spannable.
     */
    protected void setTextOrHide(TextView textView, String text) {
        if (textView != null) {
            if (TextUtils.isEmpty(text)) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.VISIBLE);
                makeSelectable(textView);
                SpannableString res = new SpannableString(text);
                textView.setText(res, TextView.BufferType.SPANNABLE);
            }
        }
    }

    /**
     * The main and alternate names come from AltNames; either line hides itself when its string is
     * empty.
     */
    protected void showTitles(Film film) {
        String name = AltNames.displayName(film, getContext());
        String origName = AltNames.altNamesLine(film, getContext());

        TextView titleTextView = (TextView) getActivity().findViewById(R.id.details_name);
        TextView originalTitleTextView = (TextView) getActivity().findViewById(R.id.details_origname);

        setTextOrHide(titleTextView, name);
        setTextOrHide(originalTitleTextView, origName);
    }

    /**
     * A film without refs carries no description, so the description is cleared, which hides it.
     */
    protected void showDescription(Film film) {
        if (film != null && film instanceof FilmWithRefs) {
            setDescription(((FilmWithRefs) film).getDescription());
        } else {
            setDescription("");
        }
    }

    /**
     * The wrapper's visibility follows the text view after setTextOrHide has run. A missing
     * description view hides the wrapper.
     */
    protected void setDescription(String text) {
        TextView description = ((TextView) getActivity().findViewById(R.id.details_description));
        setTextOrHide(description, text);
        View wrapper = getActivity().findViewById(R.id.details_description_wrapper);
        UiUtils.setVisibilityIfChanged(wrapper, description != null && !TextUtils.isEmpty(description.getText()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Only non-null lists are written. A list that was never loaded stays null after a restore and
     * can be fetched again, while a loaded empty list is kept and is not fetched again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (kpSimilarGroups != null) {
            outState.putSerializable("kpSimilar", kpSimilarGroups);
        }
        if (filmixSimilarFilms != null) {
            outState.putSerializable("filmixSimilar", filmixSimilarFilms);
        }
        if (screenshots != null) {
            outState.putSerializable("screenshots", screenshots);
        }
    }

    /**
     * Re-renders the film and rebinds every stored list on each start, which covers lists restored
     * in onCreate before the view existed.
     */
    @Override
    public void onStart() {
        super.onStart();
        Film film = getFilm();
        if (film != null) {
            showFilm(film);
        }
        if (kpSimilarGroups != null) {
            bindKpGroups();
        }
        if (filmixSimilarFilms != null) {
            bindFilmixSimilar();
        }
        if (screenshots != null) {
            bindScreenshots(getFilm());
        }
    }

    /**
     * Hides the rows that settings turn off and reads the base card, photo and spacing sizes that
     * the layout passes later stretch.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        photoCards = view.findViewById(R.id.photo_cards);
        kpSequelsLayout = view.findViewById(R.id.kp_sequels);
        kpRelatedLayout = view.findViewById(R.id.kp_related);
        kpSimilarLayout = view.findViewById(R.id.kp_similar);
        filmixSimilarLayout = view.findViewById(R.id.filmix_similar);

        if (!AppSettings.isShowKpRecommendations(getActivity())) {
            kpSequelsLayout.setVisibility(View.GONE);
            kpRelatedLayout.setVisibility(View.GONE);
            kpSimilarLayout.setVisibility(View.GONE);
        }
        if (!AppSettings.isShowFilmixSimilar(getActivity())) {
            filmixSimilarLayout.setVisibility(View.GONE);
        }
        if (!AppSettings.isShowGalleryPreviews(getActivity())) {
            photoCards.setVisibility(View.GONE);
        }
        cardWidth = getResources().getDimensionPixelSize(R.dimen.gridItemWidth);
        photoWidth = getResources().getDimensionPixelSize(R.dimen.photo_width);
        gridSpacing = getResources().getDimensionPixelSize(R.dimen.grid_spacing);

        Button playButton = view.findViewById(R.id.play_trailer);
        if (playButton != null) {
            com.github.razir.progressbutton.ProgressButtonHolderKt.bindProgressButton(this, playButton);
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadTrailer();
                }
            });
            // Returning false leaves the long press unconsumed, so a click may follow it; the
            // size() check at the top of loadTrailer makes that second call return early while the
            // lookup runs.
            playButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    loadTrailer();
                    return false;
                }
            });

        }
    }

    /**
     * Shows a progress spinner with the search label on the play button and requests trailers for
     * the current film. firstOrError keeps only the first one, and an empty source or an error
     * both reach onTrailerLoaded as null. Without a play button nothing is requested.
     */
    private void loadTrailer() {
        // a trailer lookup is already running
        if (trailerDisposables != null && trailerDisposables.size() > 0) {
            return;
        }
        Button playButton = (Button) getView().findViewById(R.id.play_trailer);
        if (playButton != null) {
            com.github.razir.progressbutton.ProgressParams animationBuilder = new com.github.razir.progressbutton.ProgressParams();
            animationBuilder.setProgressColor(Color.WHITE);
            animationBuilder.setButtonTextRes(R.string.search);
            com.github.razir.progressbutton.DrawableButtonExtensionsKt.showProgress(playButton, animationBuilder);
            trailerDisposables.clear();
            trailerDisposables.add(TrailerLoader.getTrailers(getActivity(), getFilm())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .firstOrError()
                    .compose(bindUntilEvent(FragmentEvent.DESTROY))
                    .subscribe((trailers, err) -> {
                        // The BiConsumer receives either a value or an error; only a value with no
                        // error is passed on as the trailer.
                        Video trailer = null;
                        if (trailers != null && err == null) {
                            trailer = trailers;
                        }
                        onTrailerLoaded(trailer);
                    })
            );
        }
    }

    /**
     * Fills the status row first; a plain Film gives a null status and an empty, hidden row.
     */
    protected void showYear(Film item) {
        showStatus(item);
        String year = item.getYear();
        setDetailRow(R.id.details_year, getString(R.string.caption_year), year);
    }

    /**
     * Title, poster, year and description are set for any Film. Country, duration, genre, cast,
     * ratings, age rating and the extra requests need FilmWithRefs, and the trailer button is
     * shown only for such a film.
     */
    public void showFilm(Film film) {
        showTitles(film);
        showPoster(film);
        showYear(film);
        showDescription(film);

        boolean hasRef = film instanceof FilmWithRefs;

        if (hasRef) {
            FilmWithRefs filmWithRefs = (FilmWithRefs) film;
            showCountry(filmWithRefs);
            showDuration(filmWithRefs);
            showGenre(filmWithRefs);
            showCast(filmWithRefs);
            showRatings(filmWithRefs.getRatings());
            // An age rating of 16 becomes "16+"; 0 or less gives "", which hides the row.
            String mpaa = filmWithRefs.getAgeRating() > 0 ? String.format("%d+", filmWithRefs.getAgeRating()) : "";
            setDetailRow(R.id.details_mpaa, getString(R.string.caption_mpaa), mpaa);
            loadExtras(filmWithRefs);
        }
        setTrailerVisible(hasRef);
    }

    /**
     * A hidden button is INVISIBLE on TV boxes, so it keeps its space in the layout, and GONE
     * elsewhere.
     */
    private void setTrailerVisible(boolean visible) {
        Button trailer = (Button) getView().findViewById(R.id.play_trailer);
        if (trailer != null) {
            trailer.setVisibility(visible ? View.VISIBLE : DeviceUtils.isTvBox(getContext()) ? View.INVISIBLE : View.GONE);
        }
    }

    /**
     * The status row is highlighted only when the show has a last season above 0, the user has
     * watched at least one episode, and the last released episode is not among the watched
     * episodes of that season. Example: last season 2, episode 8, with episodes 1 to 7 of season 2
     * watched, is highlighted; with nothing watched at all it is not.
     */
    private void showStatus(Film film) {

        ShowStatus status = film != null && film instanceof FilmWithRefs ? ((FilmWithRefs) film).getShowStatus() : null;
        int style = 0;
        // highlight when the latest released episode has not been seen yet
        if (status != null && status.getLastSeason() > 0
                && new WatchHistoryDb(getActivity()).hasAnyEpisodes(film)
                && !new WatchHistoryDb(getActivity()).getWatchedEpisodes(status.getLastSeason(), film).contains(status.getLastEpisode())) {
            style = R.style.VBTextAppearance_VideoDetails_Highlighted;
        }
        setDetailRowStyled(R.id.details_status, getString(R.string.caption_status), status != null ? formatShowStatus(status) : "", style);

    }

    /**
     * Source id 6 makes bindFilmCards put the source name into the row title.
     */
    private void bindFilmixSimilar() {
        bindFilmCards(filmixSimilarFilms, 6, filmixSimilarLayout);
    }

    private void showGenre(FilmWithRefs film) {
        setDetailRow(R.id.details_genre, getString(R.string.caption_genre), formatter.translateList(film.getGenre(), getActivity().getApplicationContext()));
    }

    private void showCountry(FilmWithRefs item) {
        setDetailRow(R.id.details_country, getString(R.string.caption_country), formatter.translateList(item.getCountry(), getActivity().getApplicationContext()));
    }

    /**
     * Shows the formatted duration when the raw string parses to more than 0 ms and formatting
     * yields text; otherwise the raw string is shown unchanged.
     */
    private void showDuration(FilmWithRefs item) {
        String duration = item.getDuration();
        int millis = CommonUtils.parseDurationMillis(duration);
        if (millis > 0) {
            String formatted = CommonUtils.formatDuration(getActivity(), millis);
            if (!TextUtils.isEmpty(formatted)) {
                duration = formatted;
            }
        }
        setDetailRow(R.id.details_duration, getString(R.string.caption_duration), duration);
    }

    /**
     * Actor and director refs are turned into one string each; an empty result hides that row.
     */
    private void showCast(FilmWithRefs item) {
        setDetailRow(R.id.details_starring, getString(R.string.caption_starring),
                FilmRef.asString(item.getActors()));
        setDetailRow(R.id.details_director, getString(R.string.caption_director), FilmRef.asString(item.getDirectors()));
    }

    /**
     * Binds every stored group, for use after restore or start when all rows must be redrawn.
     */
    private void bindKpGroups() {
        if (kpSimilarGroups != null) {
            for (KPFilmsGroup group : kpSimilarGroups) {
                bindKpGroup(group);
            }
        }
    }

    /**
     * Picks the row by key, ignoring case. Groups with any other key stay in kpSimilarGroups but
     * are not shown.
     */
    private void bindKpGroup(KPFilmsGroup group) {
        if (group == null) {
            return;
        }
        if ("kp_sequels_and_prequels_films".equalsIgnoreCase(group.getKey())) {
            bindCardRow(group, kpSequelsLayout);
        } else {
            if ("kp_similar_films".equalsIgnoreCase(group.getKey())) {
                bindCardRow(group, kpSimilarLayout);
            } else {
                if ("kp_related_films".equalsIgnoreCase(group.getKey())) {
                    bindCardRow(group, kpRelatedLayout);
                }
            }
        }
    }

    /**
     * Hides the row for an empty group. Otherwise it waits for a layout pass with a real width
     * before filling the cards, then removes the listener so the cards are set once per bind.
     */
    private void bindCardRow(KPFilmsGroup group, final HorizontalCardLayout layout) {
        boolean visible = group != null && group.getFilms() != null && group.getFilms().size() > 0;
        layout.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            layout.setTitle(group.getTitle());
            layout.setSeeMoreVisibility(true);
            layout.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (layout.getWidth() > 0) {
                                // fit as many cards as the row allows and stretch them to fill it
                                int columns = (int) Math.floor(layout.getWidth() / (cardWidth
                                        + gridSpacing));
                                // Example: a row 1000 px wide with cardWidth 150 and spacing 10
                                // gives 1000 / 160 = 6 columns (integer division), so each card
                                // becomes (1000 − 60) / 6 = 156 px. That value stays in the shared
                                // cardWidth field.
                                cardWidth = (layout.getWidth() - gridSpacing * columns) / columns;
                                layout.setItems(getActivity(), columns, cardWidth, group.getFilms(),
                                        1406, null);
                                UiUtils.removeGlobalLayoutListener(layout.getViewTreeObserver(), this);
                            }
                        }
                    });
            layout.setSeeMoreOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openKpGroup(group);
                }
            });
        }
    }

    /**
     * Loads the poster into the activity's ImageView when a URL exists, using a small thumbnail
     * while the full image loads. On error it tries a KP poster built from the stored KP id, or a
     * proxy URL when the id is not valid. The transition name uses the poster's file name so that
     * a shared-element transition can match it.
     */
    private void showPoster(Film film) {
        ImageView poster = (ImageView) getActivity().findViewById(R.id.poster);
        String posterUrl = film.getPoster();
        if (!TextUtils.isEmpty(posterUrl) && poster != null) {
            poster.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPoster();
                }
            });
            // On Android O and later in TV mode the poster is made non-focusable, so it is not a
            // stop for remote-control focus.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && AppSettings.isTvUiMode(getActivity())) {
                poster.setFocusable(false);
            }
            if (DeviceUtils.hasLollipopApi()) {
                androidx.core.view.ViewCompat.setTransitionName(poster, "cover" + ImageUrlUtils.getFileName(posterUrl));
            }
            String fullPosterUrl = ImageUrlUtils.adjustImageUrl(posterUrl, 1);
            String smallPosterUrl = ImageUrlUtils.adjustImageUrl(posterUrl, 2);
            com.bumptech.glide.request.RequestOptions opts = new com.bumptech.glide.request.RequestOptions()
                    .error(R.drawable.loading_image)
                    .dontAnimate();


            // The tag holds the last full URL requested, so the repeated showFilm calls from
            // onStart and refreshFilm do not reload the same poster.
            String oldUrl = poster.getTag() != null ? poster.getTag().toString() : null;
            if (!TextUtils.isEmpty(oldUrl) && oldUrl.equalsIgnoreCase(fullPosterUrl)) {
                //Poster OK!
            } else {
                com.bumptech.glide.RequestBuilder req = com.bumptech.glide.Glide.with(this).load(fullPosterUrl);
                if (!TextUtils.isEmpty(smallPosterUrl)) {
                    req = req.thumbnail(com.bumptech.glide.Glide.with(this).load(smallPosterUrl));
                }
                FilmRefStore store = new FilmRefStore(getContext());
                String kpId = store.getKpId(film);
                String fallbackUrl;
                if (KPUrlUtils.isValidFilmId(kpId)) {
                    fallbackUrl = ImageUrlUtils.adjustImageUrl(
                            KPUrlUtils.buildPosterUrl(kpId), 1);
                } else {
                    fallbackUrl = ImageUrlUtils.toProxyUrl(fullPosterUrl);
                }
                if (!TextUtils.isEmpty(fallbackUrl)) {
                    req = req.error(
                            com.bumptech.glide.Glide.with(this)
                                    .load(fallbackUrl)
                                    .error(R.drawable.loading_image));
                }
                if (!TextUtils.isEmpty(fullPosterUrl)) {
                    poster.setTag(fullPosterUrl);
                }
                req
                        .apply(opts)
                        .into(poster);
            }
        }
    }

    /**
     * A rating row is set only when its value is above 0. Example: an IMDb value of 7.8 with 1200
     * votes gives the formatted rating followed by " (1200)"; with 0 votes only the formatted
     * rating is shown.
     */
    private void showRatings(KPRatings rating) {
        if (rating != null && getActivity() != null) {
            String text;
            if (rating.imdb_rating != null && rating.imdb_rating.getRatingVal() > 0) {
                text = rating.imdb_rating.votes > 0 ? String.format("%s (%d)",
                        CommonUtils.formatRating(rating.imdb_rating.getRatingVal()), rating.imdb_rating.votes) :
                        CommonUtils.formatRating(rating.imdb_rating.getRatingVal());
                setDetailRow(R.id.details_imdb, getString(R.string.caption_imdb_short), text);
            }
            if (rating.kp_rating != null && rating.kp_rating.getRatingVal() > 0) {
                text = rating.kp_rating.votes > 0 ? String.format("%s (%d)",
                        CommonUtils.formatRating(rating.kp_rating.getRatingVal()), rating.kp_rating.votes) :
                        CommonUtils.formatRating(rating.kp_rating.getRatingVal());
                setDetailRow(R.id.details_kinopoisk, getString(R.string.caption_kinopoisk_short), text);
            }
        }
    }

    /**
     * Binds a film list into a card row and hides the row when the list is null or empty. The See
     * more handler opens the full list under the row title.
     */
    private <F extends Film> void bindFilmCards(
            final ArrayList<F> films, final int sourceId,
            final HorizontalCardLayout layout
    ) {
        boolean visible = films != null && films.size() > 0;
        layout.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            String title = getString(R.string.tab_related_items);
            if (sourceId == 6) {
                title = getString(R.string.related_items, VideoSources.getSourceName(getContext(),
                        sourceId));
            }
            layout.setTitle(title);
            layout.setSeeMoreVisibility(true);
            layout.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (layout.getWidth() > 0) {
                                // fit as many cards as the row allows and stretch them to fill it
                                int columns = (int) Math.floor(layout.getWidth() / (cardWidth
                                        + gridSpacing));
                                // Same stretch as bindCardRow, and it also overwrites the shared
                                // cardWidth.
                                cardWidth = (layout.getWidth() - gridSpacing * columns) / columns;
                                layout.setItems(getActivity(), columns, cardWidth, films, 1400, null);
                                UiUtils.removeGlobalLayoutListener(layout.getViewTreeObserver(), this);
                            }
                        }
                    });
            layout.setSeeMoreOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A copy of the list is passed to the intent, so later changes to the bound
                    // list do not affect what is sent.
                    openFilmList(new ArrayList<>(films), layout.getTitle());
                }
            });
        }
    }

    /**
     * Returns early without a film, since the film is passed to setItems along with the URLs. The
     * See more handler opens the same pager as the poster.
     */
    private void bindScreenshots(Film film) {
        if (film == null) {
            return;
        }
        boolean visible = screenshots != null && screenshots.size() > 0;
        photoCards.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            photoCards.setTitle(R.string.tab_gallery);
            photoCards.setSeeMoreVisibility(true);
            photoCards.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (photoCards.getWidth() > 0) {
                                // fit as many photos as the row allows and stretch them to fill it
                                int columns = (int) Math.floor(photoCards.getWidth() / (photoWidth
                                        + gridSpacing));
                                // Keeps the previous photoWidth when the row is narrower than one
                                // photo plus spacing, which avoids dividing by 0 columns.
                                if (columns > 0) {
                                    photoWidth = (photoCards.getWidth() - gridSpacing * columns) / columns;
                                }
                                photoCards.setItems(getActivity(), columns, photoWidth, screenshots,
                                        1200, film);
                                UiUtils.removeGlobalLayoutListener(photoCards.getViewTreeObserver(), this);
                            }
                        }
                    });
            photoCards.setSeeMoreOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPoster();
                }
            });
        }
    }

    /**
     * Must be implemented by the hosting activity for getFilm to return anything.
     */
    public interface FilmProvider {
        Film getFilm();
    }
}
