/*
 * A serializable film record whose setters clean up their input. No-break spaces in names become
 * spaces, posters beginning with // get http: in front, and a year of null or "0" becomes empty.
 * equals and hashCode both rest on sourceId and the first year taken from the year text. isValid
 * requires a name, a year, a poster and an id.
 */
package dkc.video.services.entities;

import android.text.TextUtils;

import java.io.Serializable;

public class Film implements Serializable {
    private String altNames = "";
    private int sourceId = 0;
    private String id;
    private String name = "";
    private String originalName = "";
    private String country;
    private String genre;
    private String year = "";
    private String poster = "";
    private String url = "";

    public Film() {
    }

    /**
     * Null and empty names are returned unchanged.
     */
    private static String fixNameStr(String name) {
        return !TextUtils.isEmpty(name) ? name.replace('\u00A0', ' ') : name;
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        if (obj instanceof Film) {
            Film other = (Film) obj;
            if (this.sourceId != other.sourceId) return false;
            if (this.getFirstYear() != other.getFirstYear()) return false;
            // An id or name that is empty on this side is not compared. So a film with no id
            // equals one with any id, as long as the other fields match.
            if (!TextUtils.isEmpty(id) && !id.equalsIgnoreCase(other.id)) return false;
            if (!TextUtils.isEmpty(name) && !name.equalsIgnoreCase(other.name)) return false;
            if (!TextUtils.isEmpty(originalName) && !originalName.equalsIgnoreCase(other.originalName)) return false;
            return true;
        }
        return false;
    }

    public String getAltNames() {
        return altNames;
    }

    public String getCountry() {
        return country;
    }

    /**
     * Uses the first four characters only when there are at least four and they are all digits.
     * For example, "2019-2021" gives 2019, while "201" and "19xx" give 0.
     */
    public int getFirstYear() {
        if (!TextUtils.isEmpty(getYear())) {
            if (getYear().length() > 3) {
                String str = getYear();
                if (str.length() > 4) {
                    str = str.substring(0, 4);
                }
                if (TextUtils.isDigitsOnly(str)) {
                    return Integer.parseInt(str);
                }
            }
        }
        return 0;
    }

    /**
     * For example, name "A", empty altNames and originalName "B" give "A / B".
     */
    public String getFullName() {
        String result = getName();
        if (!TextUtils.isEmpty(getAltNames())) result += " / " + getAltNames();
        if (!TextUtils.isEmpty(getOriginalName())) result += " / " + getOriginalName();
        return result;
    }

    public String getGenre() {
        return genre;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOriginalName() {
        return originalName;
    }

    public String getPoster() {
        return poster;
    }

    public int getSourceId() {
        return sourceId;
    }

    public String getUrl() {
        return url;
    }

    public String getYear() {
        return year;
    }

    /**
     * For example, sourceId 3 and year "2010" give 5010. Films that are equal share both inputs,
     * so they always hash alike.
     */
    @Override
    public int hashCode() {
        // Only sourceId and first year feed the hash. Id and names do not.
        return sourceId * 1000 + getFirstYear();
    }

    /**
     * An empty year fails at once. This includes a year set to "0", which setYear stores as empty.
     */
    public boolean isValid() {
        if (getName() == null || getName().trim().length() == 0) return false;
        if (!TextUtils.isEmpty(getYear())) {
            if (getPoster() == null || getPoster().trim().length() == 0) return false;
            if (getId() == null || getId().trim().length() == 0) return false;
        } else {
            return false;
        }
        return true;
    }

    public void setAltNames(String altNames) {
        this.altNames = altNames;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = fixNameStr(name);
    }

    public void setOriginalName(String originalName) {
        this.originalName = fixNameStr(originalName);
    }

    public void setPoster(String poster) {
        if (poster != null && poster.startsWith("//")) {
            poster = "http:" + poster;
        }
        this.poster = poster;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setYear(String year) {
        // "0" compares without regard to case, and it and null are stored as "", so getFirstYear
        // then returns 0.
        if (year != null && !"0".equalsIgnoreCase(year)) this.year = year;
        else this.year = "";
    }

    @Override
    public String toString() {
        // Returns the name, which is null if setName was given null.
        return getName();
    }

}
