package dkc.video.services.kp.model;

import java.io.Serializable;

/**
 * The ratingData block of a film's details; nothing reads its content.
 */
public class RatingData implements Serializable {
}
