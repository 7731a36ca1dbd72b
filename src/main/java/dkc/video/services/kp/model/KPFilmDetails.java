package dkc.video.services.kp.model;

import android.text.TextUtils;

import dkc.video.services.entities.FilmRef;
import dkc.video.services.entities.FilmWithRefs;
import dkc.video.services.entities.ShowStatus;
import dkc.video.services.vbdb.Refs;

import java.util.ArrayList;

/**
 * A Kinopoisk title with its details, the film lists around it and the refs to other sources.
 */
public class KPFilmDetails extends KPFilm implements FilmWithRefs {
    private String kpId;
    private String description;
    private String duration;
    private ShowStatus showStatus;
    private Refs refs;
    private ArrayList<FilmRef> directors = new ArrayList<>();
    private ArrayList<FilmRef> actors = new ArrayList<>();
    private ArrayList<KPFilmInfoBase> similarFilms;
    private ArrayList<KPFilmInfoBase> relatedFilms;
    private ArrayList<KPFilmInfoBase> sequelsAndPrequels;

    public KPFilmDetails() {
        super();
    }

    /**
     * Extended info (KPFilmInfoExt) also brings the similar, related and sequel lists.
     */
    public KPFilmDetails(KPFilmInfo info) {
        super(info);
        if (info != null) {
            kpId = info.getFilmId();
            description = info.description;
            duration = info.filmLength;
            if (info instanceof KPFilmExt) {
                KPFilmExt ext = (KPFilmExt) info;
                similarFilms = ext.similarFilms;
                relatedFilms = ext.relatedFilms;
                sequelsAndPrequels = ext.sequelsAndPrequels;
            }
        }
    }

    @Override
    public ArrayList<FilmRef> getActors() {
        return actors;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public ArrayList<FilmRef> getDirectors() {
        return directors;
    }

    @Override
    public String getDuration() {
        return duration;
    }

    /**
     * The own KP id, else the film id.
     */
    @Override
    public String getKPId() {
        return !TextUtils.isEmpty(kpId) ? kpId : getId();
    }

    /**
     * The KP id when the film has no id of its own (as built from other sources).
     */
    @Override
    public String getId() {
        String id = super.getId();
        return !TextUtils.isEmpty(id) ? id : kpId;
    }

    @Override
    public Refs getRefs() {
        return refs;
    }

    public ArrayList<KPFilmInfoBase> getRelatedFilms() {
        return relatedFilms;
    }

    public ArrayList<KPFilmInfoBase> getSequelsAndPrequels() {
        return sequelsAndPrequels;
    }

    @Override
    public ShowStatus getShowStatus() {
        return showStatus;
    }

    public ArrayList<KPFilmInfoBase> getSimilarFilms() {
        return similarFilms;
    }

    @Override
    public boolean isAnime() {
        if (refs != null && refs.anime)
            return true;
        return getGenre() != null && getGenre().toLowerCase().contains("аниме");
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public void setKPId(String kpId) {
        this.kpId = kpId;
    }

    @Override
    public void setRefs(Refs refs) {
        this.refs = refs;
    }

    @Override
    public void setShowStatus(ShowStatus status) {
        this.showStatus = status;
    }
}
