package dkc.video.services.seasonvar;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of autocomplete.php: the titles in suggestions and, at the same index, their page links
 * in data.
 */
public class SuggestResults {
    public String query;
    public String[] suggestions;
    public String[] data;

    public List<Suggestion> getSuggestions() {
        List<Suggestion> result = new ArrayList<>();
        if (suggestions != null && data != null) {
            for (int i = 0; i < suggestions.length && i < data.length; i++) {
                Suggestion s = new Suggestion();
                s.title = suggestions[i];
                s.url = data[i];
                result.add(s);
            }
        }
        return result;
    }

    public static class Suggestion {
        public String title;
        public String url;

        /**
         * Titles of later seasons carry "(N сезон)"; a title without it is the first season.
         */
        public boolean isFirstSeason() {
            return title != null && (title.contains("(1 сезон)") || !title.contains("сезон)"));
        }
    }
}
