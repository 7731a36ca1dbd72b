package dkc.video.services.filmix.model;

import java.util.ArrayList;

/**
 * The still urls of a film's frames page.
 */
public class Frames extends ArrayList<String> {
}
