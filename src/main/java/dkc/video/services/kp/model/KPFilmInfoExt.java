package dkc.video.services.kp.model;

/**
 * Film details together with the gallery and the similar, related and sequel lists that
 * KPAppApi loads for them.
 */
public class KPFilmInfoExt extends KPFilmExt {

    public KPFilmInfoExt() {
        super();
    }

    public KPFilmInfoExt(KPFilmInfo film) {
        super(film);
    }
}
