package dkc.video.services.entities;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A show's air schedule: its seasons, each a list of episodes with titles and air dates.
 */
public class ShowSchedule extends ItemsResponse<ShowSchedule.Season> {
    private String showId;
    private int sourceId = 0;

    public ShowSchedule() {
    }

    /**
     * The first season with that number, or null.
     */
    public Season getSeasonByNum(int season) {
        for (Season s : getItems()) {
            if (s.getSeason() == season)
                return s;
        }
        return null;
    }

    public String getShowId() {
        return showId;
    }

    public void setShowId(String showId) {
        this.showId = showId;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public static class Season extends ItemsResponse<Episode> {
        private String id;
        private int season = 0;
        private int sourceId = 0;

        public Season() {
        }

        public String getId() {
            return id;
        }

        public int getSeason() {
            return season;
        }

        public int getSourceId() {
            return sourceId;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setSeason(int season) {
            this.season = season;
        }

        public void setSourceId(int sourceId) {
            this.sourceId = sourceId;
        }
    }

    public static class Episode implements Serializable {
        private String id;
        private int season = 0;
        private int episode = 0;
        private int sourceId = 0;
        private String title;
        private String origTitle;
        private String overview;
        private Date date;
        private boolean seen = false;

        public Episode() {
        }

        /**
         * From a TheTVDB episode (source 50): aired season and number, name, overview and the
         * "yyyy-MM-dd" first-aired date.
         */
        public Episode(com.uwetrottmann.thetvdb.entities.Episode ep) {
            this.sourceId = 50;
            if (ep.id != null)
                this.id = Integer.toString(ep.id);
            if (ep.airedSeason != null)
                this.season = ep.airedSeason;
            if (ep.airedEpisodeNumber != null)
                this.episode = ep.airedEpisodeNumber;
            this.title = ep.episodeName;
            this.overview = ep.overview;
            if (!TextUtils.isEmpty(ep.firstAired)) {
                try {
                    this.date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(ep.firstAired);
                } catch (ParseException e) {
                    this.date = null;
                }
            }
        }

        public Date getDate() {
            return date;
        }

        public int getEpisode() {
            return episode;
        }

        public String getId() {
            return id;
        }

        public String getOrigTitle() {
            return origTitle;
        }

        public String getOverview() {
            return overview;
        }

        public int getSeason() {
            return season;
        }

        public int getSourceId() {
            return sourceId;
        }

        public String getTitle() {
            return title;
        }

        public boolean isSeen() {
            return seen;
        }

        public void setDate(Date date) {
            this.date = date;
        }

        public void setEpisode(int episode) {
            this.episode = episode;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setOrigTitle(String origTitle) {
            this.origTitle = origTitle;
        }

        public void setSeason(int season) {
            this.season = season;
        }

        public void setSeen(boolean seen) {
            this.seen = seen;
        }

        public void setSourceId(int sourceId) {
            this.sourceId = sourceId;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * An episode with its site rating and thumbnail.
     */
    public static class EpisodeDetails extends Episode {
        private double rating = 0;
        private String thumbnail;

        public EpisodeDetails() {
        }

        public double getRating() {
            return rating;
        }

        public String getThumbnail() {
            return thumbnail;
        }
    }
}
