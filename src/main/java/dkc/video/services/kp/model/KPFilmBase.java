/*
 * Film record whose public fields are filled directly and then read through FilmInfo accessors
 * that derive display values from them. The id falls back from id to filmID, and that id drives
 * the poster URL, hashCode and equals, so two records whose ids differ only in letter case count
 * as equal. Name accessors strip type tags from the Russian name and fall back to the English one.
 * Year and info text are built from the raw strings, and the serial flag, type and Russian name
 * together decide isSerial.
 */
package dkc.video.services.kp.model;

import android.text.TextUtils;

import dkc.video.services.entities.FilmInfo;
import dkc.video.services.kp.KPApi;

import java.io.Serializable;

public class KPFilmBase implements FilmInfo, Serializable {
    public String id;
    public String filmID;
    public String type;
    public String rating;
    public String ratingVoteCount;
    public String nameRU = "";
    public String nameEN = "";
    public String year;
    public String description;
    public String filmLength;
    public String country;
    public String genre;
    public String source = "kp";
    public boolean serial = false;

    public String getFilmId() {
        if (!TextUtils.isEmpty(id))
            return id;
        return filmID;
    }

    /**
     * Removes the bracketed type tags and trims, so a Russian name ending in "(сериал)" loses that
     * suffix; an empty or null nameRU is returned unchanged.
     */
    public String getName() {
        if (!TextUtils.isEmpty(nameRU)) {
            return nameRU.replace("(ТВ)", "")
                    .replace("(сериал)", "")
                    .replace("(мини-сериал)", "")
                    .replace("(видео)", "")
                    .trim();
        }
        return nameRU;
    }

    public String getTitle() {
        String title = getName();
        return TextUtils.isEmpty(title) ? nameEN : title;
    }

    /**
     * With both names present the result is "Russian / English"; with no Russian name only nameEN
     * is returned, even if it is empty.
     */
    public String getFullName() {
        String name = getName();
        if (TextUtils.isEmpty(name))
            return nameEN;
        if (!TextUtils.isEmpty(nameEN))
            name += " / " + nameEN;
        return name;
    }

    public String getYears() {
        return year;
    }

    public String getPoster() {
        return KPApi.getPosterUrl(getFilmId());
    }

    /**
     * Joins country, year and genre with ", " and skips empty parts: country "US", no year and
     * genre "drama" give "US, drama".
     */
    public String getInfo() {
        String res = country;
        res = TextUtils.isEmpty(res) ? year : (TextUtils.isEmpty(year) ? res : res + ", " + year);
        res = TextUtils.isEmpty(res) ? genre : (TextUtils.isEmpty(genre) ? res : res + ", " + genre);
        return res;
    }

    /**
     * Text longer than four characters is cut to its first four, so "2010-2012" gives 2010; empty
     * or unparsable text gives 0.
     */
    @Override
    public int getYear() {
        int year = 0;
        try {
            if (!(TextUtils.isEmpty(this.year))) {
                if (this.year.length() > 4) {
                    year = Integer.parseInt(this.year.substring(0, 4));
                } else {
                    year = Integer.parseInt(this.year);
                }
            }
        } catch (Exception ignored) {

        }
        return year;
    }

    @Override
    public int hashCode() {
        return getFilmId().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof KPFilmBase) {
            return (getFilmId().equalsIgnoreCase(((KPFilmBase) obj).getFilmId()));
        }
        return false;
    }

    public boolean isKPFilm() {
        return type != null && ("other".equalsIgnoreCase(type)
                || "KPSerial".equalsIgnoreCase(type)
                || "KPFilm".equalsIgnoreCase(type)
                || "KPFilmObject".equalsIgnoreCase(type));
    }

    public boolean isSerial() {
        if (serial) return true;
        if (type != null && type.toLowerCase().contains("serial")) return true;
        if (nameRU != null && nameRU.contains("сериал")) return true;
        return false;
    }

}
