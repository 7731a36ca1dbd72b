/*
 * Holds a parsed playlist: each key of the translations map is a translation title, mapped to an
 * ordered list of episodes that each carry a name and a stream url; UAKinoApi turns every key into
 * one SeasonTranslation.
 */
package dkc.video.services.uakinoclub;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaylistResponse {

	/**
	 * Starts as an empty map, so a response that never fills it gives no translations rather than
	 * failing on keySet.
	 */
	private Map<String, List<PlaylistEpisode>> translations = new HashMap<>();

	public Map<String, List<PlaylistEpisode>> getTranslations() {
		return translations;
	}

	public static class PlaylistEpisode {
		private String name;
		private String url;

		public String getName() {
			return name;
		}

		public String getUrl() {
			return url;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}

}
