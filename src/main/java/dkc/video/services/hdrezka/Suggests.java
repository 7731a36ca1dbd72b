package dkc.video.services.hdrezka;

import dkc.video.services.entities.ItemsResponse;

public class Suggests extends ItemsResponse<RezkaMediaInfo> {
}
