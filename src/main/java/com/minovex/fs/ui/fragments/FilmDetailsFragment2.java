/*
 * Extends the film details screen with positive and negative vote counts when the shown film is a
 * FilmixFilmDetails; any other film gets only the base display. showFilm runs the base display
 * first and then fills the vote views, which are looked up through the activity, so the
 * video_details layout must already be attached.
 */
package com.minovex.fs.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.minovex.fs.util.UiUtils;

import dkc.video.beta_vbox.R;
import dkc.video.services.entities.Film;
import dkc.video.services.filmix.FilmixFilmDetails;

public class FilmDetailsFragment2 extends FilmDetailsFragment {

    /**
     * A counter is shown, with its thumb icon, only when it is above zero, but both texts are
     * always set: 12 positive and 0 negative votes show "12" with a thumb-up and hide the negative
     * view while it still holds "0".
     */
    private void showVotes(FilmixFilmDetails film) {
        TextView txtPosVotes = (TextView) getActivity().findViewById(R.id.txtPosVotes);
        TextView txtNegVotes = (TextView) getActivity().findViewById(R.id.txtNegVotes);
        boolean hasPosVotes = film.getRatePos() > 0;
        boolean hasNegVotes = film.getRateNeg() > 0;

        if(hasPosVotes) txtPosVotes.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_thumb_up), null, null, null);
        if(hasNegVotes) txtNegVotes.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_thumb_down), null, null, null);

        UiUtils.setVisibilityIfChanged(txtPosVotes, hasPosVotes ? View.VISIBLE : View.GONE);
        UiUtils.setVisibilityIfChanged(txtNegVotes, hasNegVotes ? View.VISIBLE : View.GONE);

        txtPosVotes.setText(Integer.toString(film.getRatePos()));
        txtNegVotes.setText(Integer.toString(film.getRateNeg()));

        makeSelectable(txtPosVotes);
        makeSelectable(txtNegVotes);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void showFilm(Film film) {
        super.showFilm(film);
        // Any other film type leaves the vote views as they were.
        if(film instanceof FilmixFilmDetails) showVotes((FilmixFilmDetails)film);
    }

}
