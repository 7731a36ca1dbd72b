package com.minovex.fs.entities;

/**
 * The favorites sections a film is in.
 */
public class FavStatus {
    private boolean inFavorites;
    private boolean inDone;
    private boolean inFuture;
    private boolean inProgress;

    public boolean isInFavorites() {
        return inFavorites;
    }

    public void setInFavorites(boolean inFavorites) {
        this.inFavorites = inFavorites;
    }

    public boolean isInDone() {
        return inDone;
    }

    public void setInDone(boolean inDone) {
        this.inDone = inDone;
    }

    public boolean isInFuture() {
        return inFuture;
    }

    public void setInFuture(boolean inFuture) {
        this.inFuture = inFuture;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }
}
