/*
 * Holds one translation's name and its seasons. Each season keeps its episodes as raw JSON, which
 * may be an object or an array. getEpisodes converts that JSON with Gson into a fresh list each
 * time it is called.
 */
package dkc.video.services.filmix.model.vidapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dkc.video.services.filmix.model.FXVid;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class FXVidShowTranslation implements Serializable {
    public static class FXVidShowEpisode implements Serializable {
        public int episode;
        public List<FXVid> files;
        public String title;
        public String released;
        public int ad_skip;
    }

    public static class FXVidShowSeason implements Serializable {
        /**
         * A single Gson instance is shared by all seasons. It is static, so it is not part of the
         * serialized state.
         */
        private static Gson gson = new Gson();
        public int season;
        public JsonElement episodes; // JSONArray||JSONObject

        public List<FXVidShowEpisode> getEpisodes() {
            List<FXVidShowEpisode> episodes = new ArrayList<>();
            // For an object, the episode values are read in key-set order and the keys themselves
            // are ignored.
            if (this.episodes instanceof JsonObject) {
                JsonObject episodesObj = this.episodes.getAsJsonObject();
                for (String s : episodesObj.keySet()) {
                    // Each episode is parsed on its own, and a failure is logged and skipped, so
                    // one malformed entry does not drop the others.
                    try {
                        JsonElement e = episodesObj.get(s);
                        FXVidShowEpisode ep = gson.fromJson(e, FXVidShowEpisode.class);
                        if (ep != null) episodes.add(ep);
                    } catch (Exception ex) {
                        Timber.e(ex);
                    }
                }
            }
            // A null or primitive episodes value matches neither branch and yields an empty list.
            if (this.episodes instanceof JsonArray) {
                for (JsonElement e : this.episodes.getAsJsonArray()) {
                    try {
                        FXVidShowEpisode ep = gson.fromJson(e, FXVidShowEpisode.class);
                        if (ep != null) episodes.add(ep);
                    } catch (Exception ex) {
                        Timber.e(ex);
                    }
                }
            }
            return episodes;
        }
    }

    public String name;
    public List<FXVidShowSeason> seasons;
}
