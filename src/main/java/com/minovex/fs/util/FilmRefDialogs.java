/*
 * Shows a single-choice list dialog of FilmRef names and reports the chosen entry to a listener.
 * getFilmRefNames copies the names in array order, so the index the dialog reports lines up with
 * the filmRefs array, and the click handler passes both the index and the matching element to
 * OnFilmRefClickListener.
 */
package com.minovex.fs.util;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import dkc.video.services.entities.FilmRef;

import java.util.ArrayList;

public class FilmRefDialogs {

    /**
     * Keeps array order exactly, which is what lets the click index point back into the original
     * array.
     */
    private static ArrayList<String> getFilmRefNames(FilmRef[] list) {
        ArrayList<String> result = new ArrayList<>();
        for (FilmRef film : list)
            result.add(film.getName());
        return result;
    }

    public static void showFilmRefDialog(Context context, final FilmRef[] filmRefs, int titleRes, final OnFilmRefClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(titleRes);

        ArrayList<String> list = getFilmRefNames(filmRefs);
        // A list dialog dismisses itself on an item click, so with a null listener a tap just
        // closes it.
        builder.setItems(list.toArray(new String[list.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null)
                    listener.onFilmRefSelected(which, filmRefs[which]);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Callback with the clicked position and the FilmRef at that position.
     */
    public interface OnFilmRefClickListener {
        void onFilmRefSelected(int index, FilmRef filmRef);
    }
}
