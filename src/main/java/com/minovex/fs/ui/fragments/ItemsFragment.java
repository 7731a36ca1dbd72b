package com.minovex.fs.ui.fragments;

import android.os.Bundle;

import dkc.video.services.entities.Film;

import java.util.ArrayList;

/**
 * Film grid filled from an "items" argument.
 */
public class ItemsFragment extends PlainGridFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            filmAdapter.setItems((ArrayList<Film>) getArguments().getSerializable("items"));
        }
    }
}
