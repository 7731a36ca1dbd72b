package dkc.video.services.emule;

import dkc.video.services.entities.SeasonTranslation;
import dkc.video.services.entities.Video;

import io.reactivex.Observable;

/**
 * Source 22 ("emule"). Neither its host nor its search and stream API is known from the app's
 * code (no setting names it and initServices does not set it up), so a name search gives no video
 * and a kp id gives no season translations; the callers then go on with the other sources.
 */
public class EmuleService {

    public Observable<Video> getVideo(String name) {
        return Observable.empty();
    }

    public Observable<SeasonTranslation> getSeasonTranslations(String kpId, int season) {
        return Observable.empty();
    }
}
