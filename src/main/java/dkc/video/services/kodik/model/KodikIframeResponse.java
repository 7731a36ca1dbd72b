package dkc.video.services.kodik.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a Kodik player page gives: the form params to post for its links, the url of a nested
 * iframe, or the episode list of a series.
 */
public class KodikIframeResponse {
    private final Map<String, String> params = new HashMap<>();
    private final List<KodikEpisodeItem> episodes = new ArrayList<>();
    private String iframeUrl;

    public Map<String, String> getParams() {
        return params;
    }

    public List<KodikEpisodeItem> getEpisodes() {
        return episodes;
    }

    public String getIframeUrl() {
        return iframeUrl;
    }

    public void setIframeUrl(String iframeUrl) {
        this.iframeUrl = iframeUrl;
    }

    public static class KodikEpisodeItem {
        private int season;
        private int episode;
        private String title;
        private String url;

        public void setSeason(int season) {
            this.season = season;
        }

        public void setEpisode(int episode) {
            this.episode = episode;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
