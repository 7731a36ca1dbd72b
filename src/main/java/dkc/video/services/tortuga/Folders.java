package dkc.video.services.tortuga;

import dkc.video.services.entities.ItemsResponse;
import dkc.video.services.playerjs.PJFolder;

/**
 * The folder tree of a PlayerJS player page (translations, seasons, episodes).
 */
public class Folders extends ItemsResponse<PJFolder> {
}
