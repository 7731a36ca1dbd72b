package dkc.video.services.entities;

import java.util.List;

/**
 * One page of a catalogue list; hasNextPage tells whether another page can be asked for.
 */
public class FilmsPageable extends ItemsResponse<Film> {
    private boolean hasNextPage = false;

    public FilmsPageable() {
    }

    public FilmsPageable(List<? extends Film> films) {
        addAll(films);
    }

    public boolean getHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }
}
