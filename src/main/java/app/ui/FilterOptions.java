package app.ui;

/**
 * What a film list filter hides. All flags start off; a maxAge below 0 means no age limit.
 */
public class FilterOptions {
    private boolean enabled;
    private boolean hideNews;
    private boolean hideWatched;
    private boolean hideFavorites;
    private boolean hideNoOriginalName;
    private boolean hideAnime;
    private boolean hideTv;
    private boolean hideRu;
    private boolean hideUa;
    private boolean hideKorea;
    private boolean hideIndia;
    private boolean hideTurkey;
    private int maxAge = -1;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isHideNews() {
        return hideNews;
    }

    public void setHideNews(boolean hideNews) {
        this.hideNews = hideNews;
    }

    public boolean isHideWatched() {
        return hideWatched;
    }

    public void setHideWatched(boolean hideWatched) {
        this.hideWatched = hideWatched;
    }

    public boolean isHideFavorites() {
        return hideFavorites;
    }

    public void setHideFavorites(boolean hideFavorites) {
        this.hideFavorites = hideFavorites;
    }

    public boolean isHideNoOriginalName() {
        return hideNoOriginalName;
    }

    public void setHideNoOriginalName(boolean hideNoOriginalName) {
        this.hideNoOriginalName = hideNoOriginalName;
    }

    public boolean isHideAnime() {
        return hideAnime;
    }

    public void setHideAnime(boolean hideAnime) {
        this.hideAnime = hideAnime;
    }

    public boolean isHideTv() {
        return hideTv;
    }

    public void setHideTv(boolean hideTv) {
        this.hideTv = hideTv;
    }

    public boolean isHideRu() {
        return hideRu;
    }

    public void setHideRu(boolean hideRu) {
        this.hideRu = hideRu;
    }

    public boolean isHideUa() {
        return hideUa;
    }

    public void setHideUa(boolean hideUa) {
        this.hideUa = hideUa;
    }

    public boolean isHideKorea() {
        return hideKorea;
    }

    public void setHideKorea(boolean hideKorea) {
        this.hideKorea = hideKorea;
    }

    public boolean isHideIndia() {
        return hideIndia;
    }

    public void setHideIndia(boolean hideIndia) {
        this.hideIndia = hideIndia;
    }

    public boolean isHideTurkey() {
        return hideTurkey;
    }

    public void setHideTurkey(boolean hideTurkey) {
        this.hideTurkey = hideTurkey;
    }

    public int getMaxAge() {
        return maxAge;
    }

    public void setMaxAge(int maxAge) {
        this.maxAge = maxAge;
    }
}
