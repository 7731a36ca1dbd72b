package dkc.video.services.entities;

import dkc.video.services.kp.model.KPRatings;
import dkc.video.services.vbdb.Refs;

import java.util.List;

/**
 * A film's details page joined with its ids on other sites (Refs). Implemented by Film subclasses,
 * so the Film getters are declared here too.
 */
public interface FilmWithRefs extends SerialAware {
    List<FilmRef> getActors();

    int getAgeRating();

    String getCountry();

    String getDescription();

    List<FilmRef> getDirectors();

    String getDuration();

    String getGenre();

    String getId();

    String getKPId();

    String getName();

    String getOriginalName();

    String getPoster();

    KPRatings getRatings();

    Refs getRefs();

    ShowStatus getShowStatus();

    int getSourceId();

    String getUrl();

    String getYear();

    boolean isAnime();

    void setKPId(String kpId);

    void setRefs(Refs refs);

    void setShowStatus(ShowStatus status);
}
