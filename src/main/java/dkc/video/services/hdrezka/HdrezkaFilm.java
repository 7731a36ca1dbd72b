/*
 * Film entry for source id 40 that can fill its own id from its URL, joins year, country and genre
 * into a short info line, and turns a free-text status into a season and episode count. Whether it
 * is a series is judged from the URL path or the genre text. The two patterns are compiled once
 * and shared by every instance.
 */
package dkc.video.services.hdrezka;

import android.text.TextUtils;

import dkc.video.services.entities.Film;
import dkc.video.services.entities.ShowStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HdrezkaFilm extends Film {
    /**
     * Matches a number, one whitespace character, then the season word, so "2 сезон" yields 2 in
     * group 1.
     */
    private static final Pattern sesPattern = Pattern.compile("(\\d+)\\s(сезон|Сезон|СЕЗОН)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern epPattern = Pattern.compile("(\\d+)\\s(серия|Серия)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private String status;
    private String catInfo;

    public HdrezkaFilm() {
        // Every instance is tagged with source id 40 when it is constructed.
        this.setSourceId(40);
    }

    /**
     * Returns the digits between a slash and the next hyphen, so "/films/1234-title.html" gives
     * "1234". It returns "" for a null or empty URL, or when nothing matches.
     */
    public static String getIdFromUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            Pattern p0 = Pattern.compile("\\/(\\d+)-", Pattern.DOTALL);
            Matcher m0 = p0.matcher(url);
            if (m0.find()) {
                return m0.group(1);
            }
        }
        return "";
    }

    public String getCatInfo() {
        return catInfo;
    }

    @Override
    public String getId() {
        // The id is filled lazily, and only when it is still empty. If the URL does not match, the
        // id is set to "" and the next call tries again.
        if (TextUtils.isEmpty(super.getId())) {
            if (!TextUtils.isEmpty(getUrl())) {
                setId(getIdFromUrl(getUrl()));
            }
        }
        return super.getId();
    }

    /**
     * Year and country are added when present, then the genre, with catInfo used only when the
     * genre is empty. For example, year "2010", country "США" and genre "драма" give "2010, США,
     * драма".
     */
    public String getInfo() {
        List<String> l = new ArrayList<>();
        if (!TextUtils.isEmpty(getYear())) {
            l.add(getYear());
        }
        if (!TextUtils.isEmpty(getCountry())) {
            l.add(getCountry());
        }
        if (!TextUtils.isEmpty(getGenre())) {
            l.add(getGenre());
        } else if (!TextUtils.isEmpty(getCatInfo())) {
            l.add(getCatInfo());
        }
        return TextUtils.join(", ", l);
    }

    /**
     * Returns null unless an episode number is found. The season defaults to 1 when none is
     * present, so "5 сезон 12 серия" gives season 5 and episode 12, while "12 серия" gives season
     * 1 and episode 12.
     */
    public ShowStatus getShowStatusFromStatus() {
        if (!TextUtils.isEmpty(getStatus())) {
            Matcher m = epPattern.matcher(getStatus());
            if (m.find()) {
                ShowStatus s = new ShowStatus();
                s.setLastSeason(1);
                s.setLastEpisode(Integer.parseInt(m.group(1)));
                Matcher m2 = sesPattern.matcher(getStatus());
                if (m2.find()) {
                    s.setLastSeason(Integer.parseInt(m2.group(1)));
                }
                return s;
            }
        }
        return null;
    }

    public String getStatus() {
        return status;
    }

    public boolean isSerial() {
        // Either rule is enough: the URL contains "series/", or the genre text contains "сериалы".
        if (getUrl() != null && getUrl().contains("series/")) {
            return true;
        }
        return getGenre() != null && getGenre().contains("сериалы");
    }

    public void setCatInfo(String catInfo) {
        this.catInfo = catInfo;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
