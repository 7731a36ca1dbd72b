package dkc.video.services.kp;

/**
 * The older name of the Kinopoisk id and poster helpers; KPUrlUtils holds them.
 */
public class KPApi {

    public static boolean isValidId(String id) {
        return KPUrlUtils.isValidFilmId(id);
    }

    public static String getPosterUrl(String kpId) {
        return KPUrlUtils.buildPosterUrl(kpId);
    }
}
