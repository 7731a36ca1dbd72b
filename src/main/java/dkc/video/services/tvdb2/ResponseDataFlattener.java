/*
 * Flattens one page response into its individual episodes, and emits nothing when the response or
 * its data list is null.
 */
package dkc.video.services.tvdb2;

import com.uwetrottmann.thetvdb.entities.Episode;
import com.uwetrottmann.thetvdb.entities.EpisodesResponse;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

class ResponseDataFlattener implements Function<EpisodesResponse, Observable<Episode>> {

	ResponseDataFlattener(PageRequestMapper mapper) {
	}

	@Override
	public Observable<Episode> apply(EpisodesResponse response) {
		if (response != null && response.data != null) {
			return Observable.fromIterable(response.data);
		}
		return Observable.empty();
	}
}
