/*
 * Response holding a list of MovieTranslation items, as typed through ItemsResponse. Each item
 * carries an id, movie title, translation name, source and url as plain strings with matching
 * getters and setters, and the setters store values without any checks.
 */
package dkc.video.services.videoframe;

import dkc.video.services.entities.ItemsResponse;

import java.io.Serializable;

public class MovieTranslations extends ItemsResponse<MovieTranslations.MovieTranslation> {
    /**
     * Every field is a String, so an item can be serialized as is.
     */
    public static class MovieTranslation implements Serializable {
        private String id;
        private String movieTitle;
        private String translationName;
        private String source;
        private String url;

        public String getId() {
            return id;
        }

        public String getMovieTitle() {
            return movieTitle;
        }

        public String getSource() {
            return source;
        }

        public String getTranslationName() {
            return translationName;
        }

        public String getUrl() {
            return url;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setMovieTitle(String movieTitle) {
            this.movieTitle = movieTitle;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public void setTranslationName(String translationName) {
            this.translationName = translationName;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
