package dkc.video.services.kp.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Kinopoisk and IMDb ratings of one film; either may be null.
 */
public class KPRatings implements Serializable {
    public String filmId;
    public KPRating kp_rating;
    public KPRating imdb_rating;

    public static class KPRating implements Serializable {
        public String rating;
        public long votes;

        public KPRating() {
        }

        public KPRating(float rating, long votes) {
            this.rating = Float.toString(rating);
            this.votes = votes;
        }

        /**
         * Returns null unless the rating text is a positive number ("7,5" counts as 7.5). Votes
         * keep only their digits, so "12 345" gives 12345.
         */
        public static KPRating parseRating(String rating, String votes) {
            KPRating r = new KPRating();
            r.rating = rating != null ? rating.trim().replace(',', '.') : null;
            if (r.getRatingVal() <= 0)
                return null;
            if (!TextUtils.isEmpty(votes)) {
                String digits = votes.replaceAll("[^0-9]", "");
                if (!TextUtils.isEmpty(digits)) {
                    try {
                        r.votes = Long.parseLong(digits);
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
            return r;
        }

        /**
         * The rating as a number; 0 when it is empty or not a number.
         */
        public float getRatingVal() {
            if (TextUtils.isEmpty(rating))
                return 0;
            try {
                return Float.parseFloat(rating.replace(',', '.'));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }
}
