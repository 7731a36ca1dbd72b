package dkc.video.services.tvdb2;

import com.uwetrottmann.thetvdb.entities.Episode;
import com.uwetrottmann.thetvdb.entities.EpisodesResponse;

import io.reactivex.k_2;
import io.reactivex.y.g_2;

/**
 * Turns one page response into its episodes. A null response or null data yields none, and the
 * mapper argument is not kept.
 */
class ResponseDataFlattener implements g_2<EpisodesResponse, k_2<Episode>> {

	ResponseDataFlattener(PageRequestMapper mapper) {
	}

	@Override
	public k_2<Episode> apply(EpisodesResponse response) {
		if (response != null && response.data != null) {
			return k_2.R(response.data);
		}
		return k_2.E();
	}
}
