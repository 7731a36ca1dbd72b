package dkc.video.services.bazon.model;

import dkc.video.services.playerjs.PJFolder;

import java.util.ArrayList;

/**
 * A season playlist decoded from the iframe page.
 */
public class Episodes extends ArrayList<PJFolder> {
}
