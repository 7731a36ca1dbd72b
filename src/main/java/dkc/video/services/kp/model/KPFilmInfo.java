/*
 * Extends the base film record with the fields of a film detail response and picks one playable
 * trailer url. getMovieTrailer tries hd, then sd, then low, and returns the first non-empty one
 * made absolute by fixTrailerUrl, or null.
 */
package dkc.video.services.kp.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class KPFilmInfo extends KPFilmInfoBase {

    public RatingData ratingData;
    public String ratingAgeLimits;
    public String ratingMPAA;
    public int hasRelatedFilms = 0;
    public int hasSequelsAndPrequelsFilms = 0;
    public int hasSimilarFilms = 0;
    public SeriesInfo seriesInfo;
    public List<KPImage> gallery;
    public TrailerUrls videoURL;
    public String slogan;
    public KPCreator[][] creators;

    private String fixTrailerUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (!url.startsWith("http")) {
                if (url.startsWith("//")) {
                    url = "http:" + url;
                } else {
                    url = "http://kp.cdn.yandex.net/trailers/" + filmID + "/" + url;
                }
            }
        }
        return url;
    }

    public String getMovieTrailer() {
        if (videoURL != null) {
            if (!TextUtils.isEmpty(videoURL.hd))
                return fixTrailerUrl(videoURL.hd);
            if (!TextUtils.isEmpty(videoURL.sd))
                return fixTrailerUrl(videoURL.sd);
            if (!TextUtils.isEmpty(videoURL.low))
                return fixTrailerUrl(videoURL.low);
        }
        return null;
    }


    public static class TrailerUrls implements Serializable {
        public String hd;
        public String sd;
        public String low;
    }

    public static class SeriesInfo implements Serializable {
        public String totalEpisodes;
        public String totalSeasons;
    }
}
