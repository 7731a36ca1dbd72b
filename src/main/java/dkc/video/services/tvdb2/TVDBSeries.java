/*
 * Maps a TheTVDB Series onto the app's Film model under source id 50, adding overview, runtime and
 * IMDb id fields.
 */
package dkc.video.services.tvdb2;

import android.text.TextUtils;

import com.uwetrottmann.thetvdb.entities.Series;

import dkc.video.services.entities.Film;

public class TVDBSeries extends Film {

    private String overview;

    private int runtime = 0;

    private String imdbID = null;

    public TVDBSeries() {
        super();
        this.setSourceId(50);
    }

    public String getImdbID() {
        return imdbID;
    }

    public String getOverview() {
        return overview;
    }

    public int getRuntime() {
        return runtime;
    }

    public void setImdbID(String imdbID) {
        this.imdbID = imdbID;
    }

    public void setOverview(String overview) {
        this.overview = overview;
    }

    public void setRuntime(int runtime) {
        this.runtime = runtime;
    }


    /**
     * The year comes from the first four characters of firstAired when they are all digits, e.g.
     * "2008-01-20" gives "2008". Parsing and printing again drops leading zeros, and a null or
     * non-numeric date leaves the year unset.
     */
    public TVDBSeries(Series series) {
        this();
        this.imdbID = series.imdbId;
        this.setId(Integer.toString(series.id));
        this.setUrl("http://thetvdb.com/?tab=series&id=" + series.id);

        String firstAired = series.firstAired;
        if (firstAired != null) {
            if (firstAired.length() > 4) {
                firstAired = firstAired.substring(0, 4);
            }

            try {
                if (!TextUtils.isEmpty(firstAired)
                        && TextUtils.isDigitsOnly(firstAired))
                    this.setYear(Integer.toString(Integer.parseInt(firstAired)));
            } catch (Exception e) {}
        }
        this.setName(series.seriesName);
        // Aliases are joined with " / ", e.g. ["A", "B"] gives "A / B". With no aliases the
        // original name is the empty string, not null.
        String originalName = "";
        if (series.aliases != null && series.aliases.size() > 0) {
            originalName += TextUtils.join(" / ", series.aliases);
        }
        this.setOriginalName(originalName);

        // Runtime is parsed only when the text is all digits, so "45" gives 45, while "45 min" or
        // an empty value keeps 0.
        if (!TextUtils.isEmpty(series.runtime)
                && TextUtils.isDigitsOnly(series.runtime))
            this.setRuntime(Integer.parseInt(series.runtime));

    }
}
