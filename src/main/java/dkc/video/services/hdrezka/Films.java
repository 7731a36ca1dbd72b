package dkc.video.services.hdrezka;

import dkc.video.services.entities.ItemsResponse;

public class Films extends ItemsResponse<HdrezkaFilm> {
}
