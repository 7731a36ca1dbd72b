package dkc.video.services.simpsonsua;

/**
 * A season link of the seasons page.
 */
public class SeasonInfo {
    private String url;
    private int season;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getSeason() {
        return season;
    }

    public void setSeason(int season) {
        this.season = season;
    }
}
