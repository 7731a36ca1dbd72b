package dkc.video.services.filmix.model;

import dkc.video.services.entities.ItemsResponse;

public class PersonsList extends ItemsResponse<FXPerson> {
}
