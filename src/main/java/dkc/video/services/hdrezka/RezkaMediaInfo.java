/*
 * Plain holder for one media item's id, names, URL, poster and raw release-year string.
 * getReleaseYear turns that string into a number.
 */
package dkc.video.services.hdrezka;

import android.text.TextUtils;

public class RezkaMediaInfo {
    private String id;
    private String name;
    private String originalName;
    private String nameEn;
    private String url;
    private String posterUrl;
    private String releaseYear;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getOriginalName() {
        return originalName;
    }

    /**
     * Returns the same field as getPosterUrl.
     */
    public String getPoster() {
        return posterUrl;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public String getNameEn() {
        return nameEn;
    }

    /**
     * Uses only the first four characters when the string is longer, so "2015-06-01" gives 2015
     * and "2015" gives 2015. A null, empty or non-numeric value such as "n/a" gives 0, because the
     * parse exception is swallowed.
     */
    public int getReleaseYear() {
        int res = 0;
        try {
            if (!TextUtils.isEmpty(releaseYear)) {
                if (releaseYear.length() > 4) {
                    res = Integer.parseInt(releaseYear.substring(0, 4));
                } else {
                    res = Integer.parseInt(releaseYear);
                }
            }
        } catch (Exception e) {
        }
        return res;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    public void setPosterUrl(String poster) {
        this.posterUrl = poster;
    }

    public void setSummary(String summary) {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public void setReleaseYear(String year) {
        this.releaseYear = year;
    }
}
