package dkc.video.services.filmix;

import android.text.TextUtils;

import dkc.video.services.entities.Film;
import dkc.video.services.entities.ShowStatus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A Filmix title as the catalogue lists show it (source id 6).
 */
public class FilmixFilm extends Film {
    /**
     * "5 серия (2 сезон)" or "1-5 серия (2 сезон)": the last episode number and the season.
     */
    private static Pattern addedInfoPattern = Pattern.compile("(\\d+)\\s*серия\\s*\\((\\d+)\\s*сезон", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private String quality;
    private String addedInfo;
    private String cast;
    private String translate;
    private String description;
    private long updated = 0;
    private int ratePos = 0;
    private int rateNeg = 0;
    private boolean finished = false;
    private boolean anime = false;
    private boolean tv = false;
    private boolean ru = false;

    public FilmixFilm() {
        super();
        setSourceId(6);
    }

    /**
     * Marks the film by the catalogue categories that are no genres of their own (anime, TV
     * shows, Russian titles) and tells whether the category belongs in the genre line.
     */
    public static boolean checkGenre(Film film, String genre) {
        if (TextUtils.isEmpty(genre))
            return false;
        String g = genre.toLowerCase();
        boolean tv = g.contains("передачи с тв") || g.contains("тв-шоу");
        boolean ru = g.contains("русск") || g.contains("отечествен");
        if (film instanceof FilmixFilm) {
            FilmixFilm f = (FilmixFilm) film;
            if (g.contains("аниме"))
                f.anime = true;
            if (tv)
                f.tv = true;
            if (ru)
                f.ru = true;
        }
        return !tv && !ru;
    }

    public String getAddedInfo() {
        return addedInfo;
    }

    public String getDescription() {
        return description;
    }

    public String getQuality() {
        return quality;
    }

    public int getRateNeg() {
        return rateNeg;
    }

    public int getRatePos() {
        return ratePos;
    }

    /**
     * The last season and episode named in the added info; null when it names none.
     */
    public ShowStatus getShowStatusFromAddedInfo() {
        if (!TextUtils.isEmpty(addedInfo)) {
            Matcher m = addedInfoPattern.matcher(addedInfo);
            if (m.find()) {
                ShowStatus status = new ShowStatus(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(1)));
                status.setShowFinished(finished);
                return status;
            }
        }
        return null;
    }

    public boolean isAnime() {
        return anime || (getGenre() != null && getGenre().toLowerCase().contains("аниме"));
    }

    public boolean isRU() {
        return ru;
    }

    /**
     * Serial when the added info names an episode or the url is in a serials section.
     */
    public boolean isSerial() {
        if (getShowStatusFromAddedInfo() != null)
            return true;
        String url = getUrl();
        return url != null && (url.contains("/serialy/") || url.contains("/serials/") || url.contains("/multserialy/"));
    }

    public boolean isTV() {
        return tv;
    }

    public void setAddedInfo(String addedInfo) {
        this.addedInfo = addedInfo;
    }

    public void setCast(String cast) {
        this.cast = cast;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public void setRateNeg(int rateNeg) {
        this.rateNeg = rateNeg;
    }

    public void setRatePos(int ratePos) {
        this.ratePos = ratePos;
    }

    public void setTranslate(String translate) {
        this.translate = translate;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }
}
