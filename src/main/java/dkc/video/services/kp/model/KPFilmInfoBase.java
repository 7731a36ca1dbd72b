/*
 * Common film record whose identity and display strings are derived from its public fields.
 * Identity is getFilmId, which is id when non-empty and filmID otherwise; equals and hashCode both
 * use it, so two records with the same id but different names are equal. The display getters
 * combine names, country, year and genre, skipping empty parts.
 */
package dkc.video.services.kp.model;

import android.text.TextUtils;

import dkc.video.services.kp.KPUrlUtils;

import java.io.Serializable;

public class KPFilmInfoBase implements Serializable {

    public String filmID;
    public String id;
    public String filmLength;
    public String nameRU = "";
    public String nameEN = "";
    public String type;
    public String year;
    public String description;
    public String rating;
    public String ratingVoteCount;
    public String country;
    public String genre;
    public String source = "kp";
    public boolean serial = false;

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof KPFilmInfoBase) {
            return getFilmId().equalsIgnoreCase(((KPFilmInfoBase) obj).getFilmId());
        }
        return false;
    }

    public String getFilmId() {
        return !TextUtils.isEmpty(id) ? id : filmID;
    }

    /**
     * Joins the cleaned Russian name and the English name, e.g. "Дом (сериал)" and "House" give
     * "Дом / House". With no Russian name it is just nameEN.
     */
    public String getFullName() {
        String name = getName();
        if (TextUtils.isEmpty(name))
            name = nameEN;
        else if (!TextUtils.isEmpty(nameEN))
            name += " / " + nameEN;
        return name;
    }

    /**
     * Joins country, year and genre with ", ", skipping empty ones. For example, a null country,
     * "2001" and "drama" give "2001, drama". When all three are empty, the genre's own value is
     * returned, which may be null.
     */
    public String getInfo() {
        String info = country;
        if (TextUtils.isEmpty(info))
            info = year;
        else if (!TextUtils.isEmpty(year))
            info += ", " + year;
        if (TextUtils.isEmpty(info))
            info = genre;
        else if (!TextUtils.isEmpty(genre)) {
            info += ", " + genre;
        }
        return info;
    }

    /**
     * Removes the TV, series, mini-series and video markers from the Russian name. An empty or
     * null name is returned as is.
     */
    public String getName() {
        if (!TextUtils.isEmpty(nameRU)) {
            return nameRU.replace("(ТВ)", "").replace("(сериал)", "")
                    .replace("(мини-сериал)", "").replace("(видео)", "")
                    .trim();
        } else return nameRU;
    }

    public String getPoster() {
        return KPUrlUtils.buildIphonePosterUrl(getFilmId());
    }

    public String getTitle() {
        String name = getName();
        if (TextUtils.isEmpty(name))
            name = nameEN;
        return name;
    }

    /**
     * Uses the first four characters of a longer value, e.g. "2005-2010" gives 2005. An empty or
     * unparseable year gives 0.
     */
    public int getYear() {
        int yearInt = 0;
        try {
            if (!TextUtils.isEmpty(year)) {
                if (year.length() > 4)
                    yearInt = Integer.parseInt(year.substring(0, 4));
                else yearInt = Integer.parseInt(year);
            }
        } catch (Exception ignored) {
        }
        return yearInt;
    }

    public String getYears() {
        return year;
    }

    @Override
    public int hashCode() {
        return getFilmId().hashCode();
    }

    /**
     * Compares the four accepted type names case-insensitively; a null type is never a KP film.
     */
    public boolean isKPFilm() {
        return type != null && ("other".equalsIgnoreCase(type)
                || "KPSerial".equalsIgnoreCase(type) || "KPFilm".equalsIgnoreCase(type)
                || "KPFilmObject".equalsIgnoreCase(type));
    }

    /**
     * Checks the flag first, then a type containing "serial" in any case, then a Russian name
     * containing "сериал". A "мини-сериал" title therefore counts.
     */
    public boolean isSerial() {
        if (serial)
            return true;
        if (type != null && type.toLowerCase().contains("serial"))
            return true;
        if (nameRU != null)
            return nameRU.contains("сериал");
        return false;
    }
}
