package dkc.video.services.simpsonsua;

import dkc.video.services.entities.ItemsResponse;

public class Seasons extends ItemsResponse<SeasonInfo> {
}
