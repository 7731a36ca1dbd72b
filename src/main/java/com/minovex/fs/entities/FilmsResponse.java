package com.minovex.fs.entities;

import dkc.video.services.entities.FilmsPageable;

/**
 * A page of films; haveResults tells whether the source gave films before the settings filtered
 * them.
 */
public class FilmsResponse extends FilmsPageable {
    private boolean haveResults = false;

    public boolean haveResults() {
        return haveResults;
    }

    public void setHaveResults(boolean haveResults) {
        this.haveResults = haveResults;
    }
}
