package dkc.video.services.hdrezka;

import dkc.video.services.entities.ItemsResponse;

public class Newest extends ItemsResponse<HdrezkaFilm> {
}
