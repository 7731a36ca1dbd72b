/*
 * Holds the title, absolute page URL and page id that SearchResultsConverter reads from one search
 * row, for NambaMoviesService to filter and return.
 */
package dkc.video.services.namba.converters;

public class SearchItem {
    private String title, url, id;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setYear(String year) {
    }

    public void setCountry(String country) {
    }

    public void setSeries(boolean series) {
    }
}
