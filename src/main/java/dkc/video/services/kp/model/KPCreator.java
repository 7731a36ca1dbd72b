package dkc.video.services.kp.model;

import java.io.Serializable;

/**
 * One entry of a film's creators groups; nothing reads its content.
 */
public class KPCreator implements Serializable {
}
