package dkc.video.services.kinobig;

/**
 * A film page: the id (taken from its url), its title and original title, and the season its
 * title names (0 when none).
 */
public class FilmInfo {
    private String id;
    private String title;
    private String subtitle;
    private int season;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getSeason() {
        return season;
    }

    public void setSeason(int season) {
        this.season = season;
    }
}
