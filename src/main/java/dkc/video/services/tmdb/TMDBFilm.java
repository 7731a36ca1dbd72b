package dkc.video.services.tmdb;

/**
 * What the app keeps of a TMDB movie or show: its id, backdrop image URL and runtime in minutes.
 */
public class TMDBFilm {
    private String id;
    private String backdrop;
    private int runtime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBackdrop() {
        return backdrop;
    }

    public void setBackdrop(String backdrop) {
        this.backdrop = backdrop;
    }

    public int getRuntime() {
        return runtime;
    }

    public void setRuntime(int runtime) {
        this.runtime = runtime;
    }
}
