/*
 * One translation of a film, holding its translator id, title, film id, flag strings and the
 * streams collected for it. Its id combines the film and translator ids. Its language id comes
 * from an explicit value, a few fixed translator ids, or a check on the title.
 */
package dkc.video.services.hdrezka;

import android.text.TextUtils;

import dkc.video.services.VideoUtils;
import dkc.video.services.entities.VideoStream;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RezkaTranslation implements Serializable {
    /**
     * Flags are kept as strings, where "1" means set; hasAds and getId compare against "1".
     */
    private String isAds;
    private String isCamrip;
    private String filmId;
    private String isDirector;
    private String title;
    private String translatorId;
    private int lang = 0;
    private List<VideoStream> streams = new ArrayList<>();

    public RezkaTranslation(String translatorId, String title, String filmId) {
        setTranslatorId(translatorId);
        setTitle(title);
        setFilmId(filmId);
        // A translator id of "0" with an empty title is given the title "Оригинал".
        if (TextUtils.isEmpty(title) && "0".equalsIgnoreCase(translatorId)) {
            setTitle("Оригинал");
        }
    }

    public String getFilmId() {
        return filmId;
    }

    public String getId() {
        // For example, film "123", translator "56" and director flag "1" give "123_56_dir";
        // without the flag the result is "123_56". Null ids are formatted as "null".
        return String.format("%s_%s%s", filmId, translatorId, "1".equalsIgnoreCase(isDirector) ? "_dir" : "");
    }

    public String getIsAds() {
        return isAds;
    }

    public String getIsCamrip() {
        return isCamrip;
    }

    public String getIsDirector() {
        return isDirector;
    }

    public int getLang() {
        return lang;
    }

    public int getLangId() {
        // An explicit lang above 0 wins. Otherwise translators 65 and 238 give 3, translator 110
        // gives 2 and translator 376 gives 1. After that, a title that VideoUtils judges Ukrainian
        // gives 1, and anything else gives 2.
        if (lang > 0) {
            return lang;
        } else if ("65".equalsIgnoreCase(translatorId) || "238".equalsIgnoreCase(translatorId)) {
            return 3;
        } else if ("110".equalsIgnoreCase(translatorId)) {
            return 2;
        } else if ("376".equalsIgnoreCase(translatorId)) {
            return 1;
        } else if (VideoUtils.isUkrainian(title)) {
            return 1;
        } else {
            return 2;
        }
    }

    public List<VideoStream> getStreams() {
        return streams;
    }

    public String getTitle() {
        return title;
    }

    public String getTranslatorId() {
        return translatorId;
    }

    /**
     * Leaves the ids, title and flags null, with an empty stream list.
     */
    public RezkaTranslation() {
    }

    public boolean hasAds() {
        return "1".equals(getIsAds());
    }

    public void setFilmId(String filmId) {
        this.filmId = filmId;
    }

    public void setIsAds(String isAds) {
        this.isAds = isAds;
    }

    public void setIsCamrip(String isCamrip) {
        this.isCamrip = isCamrip;
    }

    public void setIsDirector(String isDirector) {
        this.isDirector = isDirector;
    }

    public void setLang(int lang) {
        this.lang = lang;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTranslatorId(String translatorId) {
        this.translatorId = translatorId;
    }
}
