/*
 * Hosts the show-browsing screens in one child container and swaps among the seasons list, a
 * season's translations, episodes and a play-history view, all under the tag video_fragment_inner.
 * loadInnerFragment picks the first screen: the last played season from history when
 * open_latest_translation allows it, else translations for a one-season show, else the seasons
 * list. Child screens report choices through the SeasonSelectListener methods, which replace the
 * child and may push back-stack entries. A back-press callback runs only while a details screen is
 * showing and the fragment is user-visible. It routes back to onActionRequested, which pops the
 * stack or steps one level up.
 */
package com.minovex.fs.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.minovex.fs.entities.PlayHistoryItem;
import com.minovex.fs.entities.Season;
import com.minovex.fs.database.WatchHistoryDb;
import com.minovex.fs.ui.fragments.FilmDetailsFragment.FilmProvider;
import com.minovex.fs.util.PlaybackLauncher;
import com.peldavel.conf.AppConfig;

import dkc.video.beta_vbox.R;
import dkc.video.hdbox.ui.rx.RxFragment;
import dkc.video.services.entities.Film;
import dkc.video.services.entities.SeasonTranslation;
import dkc.video.services.entities.Video;

import java.util.ArrayList;

public class ShowContainerFragment extends RxFragment implements VideoSearchListFragment.SeasonSelectListener, FragmentManager.OnBackStackChangedListener, PlaybackLauncher.PlayCallback {

    /**
     * Season count from arguments or saved state. It builds the seasons list and decides the
     * single-season shortcut in loadInnerFragment.
     */
    private int seasonsCount = 0;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Starts disabled. updateBackCallback and setUserVisibleHint enable it only when details are
     * showing and the fragment is visible, so back presses otherwise reach other handlers.
     */
    private final OnBackPressedCallback backCallback = new OnBackPressedCallback(false) {
        @Override
        public void handleOnBackPressed() {
            onActionRequested();
        }
    };

    /**
     * Tracks the user-visible hint.
     */
    private boolean isUserVisible = false;
    /**
     * True while a screen below the seasons list is shown. It is combined with isUserVisible to
     * enable backCallback.
     */
    private boolean isShowingDetails = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered with this fragment as lifecycle owner, so the callback is active only while
        // the fragment is started and is removed when it is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, backCallback);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is removed again in onDestroy.
        getChildFragmentManager().addOnBackStackChangedListener(this);
        if (savedInstanceState != null && savedInstanceState.containsKey("seasons"))
            seasonsCount = savedInstanceState.getInt("seasons");
        else seasonsCount = getArguments().getInt("seasons");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.show_videos, container, false);
    }

    private void loadInnerFragment() {
        if (getActivity() == null) return;
        // Activity.isDestroyed exists from API 17, so older devices skip this check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed()) {
            return;
        }

        final boolean openLatest = AppConfig.getBoolean(getActivity(), "open_latest_translation", true);

        // An existing child, such as one restored with the fragment, is kept and gets this
        // fragment as its listener again. No new child is added in that case.
        final Fragment videoFragment = getChildFragmentManager().findFragmentByTag("video_fragment_inner");
        VideoSearchListFragment f = null;
        if (videoFragment == null) {
            PlayHistoryItem item = new WatchHistoryDb(getActivity()).getHistoryItem(getFilm());
            // Example: with the setting on and history for season 2, the history view opens for
            // that item. With no history or a season of 0, a one-season show goes straight to
            // season 1 translations and a three-season show to the seasons list.
            if (openLatest && item != null && item.getSeason()>0) {
                f = PlayHistoryFragment.newInstance(item);
            } else {
                if (seasonsCount == 1) {
                    f = SeasonTranslationsFragment.newInstance(1);
                } else {
                    f = SeasonsFragment.newInstance(seasonsCount);
                }
            }
        } else if (videoFragment instanceof VideoSearchListFragment) {
            ((VideoSearchListFragment)videoFragment).setSeasonListener(this);
        }
        if (f != null) {
            f.setSeasonListener(this);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.showContainer, f, "video_fragment_inner");
            transaction.commit();
            // Back handling is enabled for any first screen other than the seasons list, since
            // those screens can step up a level.
            updateBackCallback(!(f instanceof SeasonsFragment));
        }
    }

    @Override
    public void onDestroy() {
        getChildFragmentManager().removeOnBackStackChangedListener(this);
        super.onDestroy();
    }

    @Override
    public void onSeasonSelected(Season item) {
        if (item == null || getFilm() == null) return;
        // No listener is set on the new child here. onBackStackChanged attaches it once the
        // transaction runs and the back stack grows.
        final SeasonTranslationsFragment f = SeasonTranslationsFragment.newInstance(item.seasonNum);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.showContainer, f, "video_fragment_inner");
        transaction.addToBackStack("season");
        transaction.commit();
        updateBackCallback(true);
    }

    @Override
    public void setUserVisibleHint(boolean visibleToUser) {
        super.setUserVisibleHint(visibleToUser);
        // Each time the fragment becomes visible, loadInnerFragment either adds a first child or
        // reattaches the listener to the current one.
        if (visibleToUser) refresh();
        // The callback is updated only on a change in visibility. Enabling it needs both a details
        // screen and visibility.
        if (isUserVisible != visibleToUser) {
            isUserVisible = visibleToUser;
            if (backCallback != null) backCallback.setEnabled(isShowingDetails && isUserVisible);
        }
    }

    @Override
    public void onTranslationSelected(SeasonTranslation item) {
        if (item == null || getFilm() == null) return;
        // As with seasons, the back-stack entry lets back return to the translations list, and
        // onBackStackChanged sets the listener on the new child.
        final EpisodesFragment f = EpisodesFragment.newInstance(item);
        final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.showContainer, f, "video_fragment_inner");
        transaction.addToBackStack("episodes");
        transaction.commit();
        updateBackCallback(true);
    }

    @Override
    public void onPlayed(Video video) {
        // Forwards the played video to the current child when it also implements PlayCallback.
        // Other children receive nothing.
        final Fragment videoFragment = getChildFragmentManager().findFragmentByTag("video_fragment_inner");
        if (videoFragment instanceof PlaybackLauncher.PlayCallback) {
            ((PlaybackLauncher.PlayCallback) videoFragment).onPlayed(video);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (seasonsCount > 0) outState.putInt("seasons", seasonsCount);
    }

    // steps one level up: translations -> seasons, episodes/history -> translations
    @Override
    public boolean onActionRequested() {
        // Returns false after stepping up or popping, and true when no step was possible and back
        // handling has been switched off.
        final int backstack = getChildFragmentManager().getBackStackEntryCount();
        // With an empty back stack, the child is replaced directly without adding an entry. For
        // example, translations shown first for a one-season show go up to a seasons list built
        // from seasonsCount.
        if (backstack == 0) {
            final Fragment videoFragment = getChildFragmentManager().findFragmentByTag("video_fragment_inner");
            if (videoFragment != null) {
                if (videoFragment instanceof SeasonTranslationsFragment) {
                    final VideoSearchListFragment f = SeasonsFragment.newInstance(seasonsCount);
                    f.setSeasonListener(this);
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.replace(R.id.showContainer, f, "video_fragment_inner");
                    transaction.commit();
                    updateBackCallback(false);
                    return false;
                }
                // The history view steps up to the translations of the history item's season. A
                // null history item falls through to the end of the chain.
                if (videoFragment instanceof PlayHistoryFragment) {
                    final PlayHistoryFragment phFragment = (PlayHistoryFragment) videoFragment;
                    if (phFragment.getHistoryItem() != null) {
                        final VideoSearchListFragment f = SeasonTranslationsFragment.newInstance(phFragment.getHistoryItem().getSeason());
                        f.setSeasonListener(this);
                        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                        transaction.replace(R.id.showContainer, f, "video_fragment_inner");
                        transaction.commit();
                        updateBackCallback(true);
                        return false;
                    }
                }
                // The episodes view steps up to the translations of its season translation's
                // season.
                if (videoFragment instanceof EpisodesFragment) {
                    final EpisodesFragment eFragment = (EpisodesFragment) videoFragment;
                    if (eFragment.getSeasonTranslation() != null) {
                        final VideoSearchListFragment f = SeasonTranslationsFragment.newInstance(eFragment.getSeasonTranslation().getSeason());
                        f.setSeasonListener(this);
                        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                        transaction.replace(R.id.showContainer, f, "video_fragment_inner");
                        transaction.commit();
                        updateBackCallback(true);
                        return false;
                    }
                }
            }
            // A seasons list, or a child without data to step up from, is the top level, so back
            // handling is switched off.
            updateBackCallback(false);
            return true;
        } else {
            // Undoes the last season or episodes transaction synchronously. onBackStackChanged
            // then reattaches the listener and recomputes back handling.
            getChildFragmentManager().popBackStackImmediate();
            return false;
        }
    }

    @Override
    public void onBackStackChanged() {
        // Reattaches the listener to the now-current child and recomputes back handling. Back
        // stays enabled while entries remain, and at the root it stays enabled unless the child is
        // the seasons list.
        final Fragment videoFragment = getChildFragmentManager().findFragmentByTag("video_fragment_inner");
        if (videoFragment == null || !(videoFragment instanceof VideoSearchListFragment)) {
            updateBackCallback(false);
        } else {
            ((VideoSearchListFragment)videoFragment).setSeasonListener(this);
            final int backstack = getChildFragmentManager().getBackStackEntryCount();
            if (backstack > 0) {
                updateBackCallback(true);
            } else {
                if (videoFragment instanceof SeasonsFragment) {
                    updateBackCallback(false);
                } else {
                    updateBackCallback(true);
                }
            }
        }
    }

    /**
     * The film comes from the hosting activity when it implements FilmProvider, else null.
     * onSeasonSelected and onTranslationSelected return early on null.
     */
    protected Film getFilm() {
        if (getActivity() instanceof FilmProvider) {
            return ((FilmProvider) getActivity()).getFilm();
        }
        return null;
    }

    /**
     * Pushes seen-status updates to each episodes child. A null or empty list does nothing.
     */
    public void setEpisodes(ArrayList<Video> episodes) {
        if (episodes == null || episodes.size() == 0) return;
        for (Fragment childFragment : getChildFragmentManager().getFragments()) {
            if (childFragment instanceof EpisodesFragment) {
                ((EpisodesFragment)childFragment).updateSeenStatus(episodes);
            }
        }
    }

    public void refresh() {
        loadInnerFragment();
    }

    @Override
    public void onTranslationToggled(SeasonTranslation item, boolean expand) {
        // Expanding shows the translation as a history item built from its season, source id and
        // folder id. Collapsing, or a null item, goes to onTranslationSelected, which returns on
        // null.
        if (expand && item != null) {
            final PlayHistoryItem historyItem = new PlayHistoryItem();
            historyItem.setSeason(item.getSeason());
            historyItem.setSource(item.getSourceId());
            historyItem.setFolderId(item.getId());
            final PlayHistoryFragment f = PlayHistoryFragment.newInstance(historyItem);
            f.setSeasonListener(this);
            // drop the whole back stack before showing the history view
            getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.showContainer, f, "video_fragment_inner");
            transaction.commit();
            updateBackCallback(true);
        } else {
            onTranslationSelected(item);
        }
    }

    /**
     * Stores the flag so setUserVisibleHint can reapply it later. The callback is enabled only
     * when details are showing and the fragment is visible.
     */
    private void updateBackCallback(boolean isShowing) {
        isShowingDetails = isShowing;
        if (backCallback != null) {
            backCallback.setEnabled(isShowing && isUserVisible);
        }
    }
}
