package dkc.video.services.vbdb;

import java.io.Serializable;

/**
 * The server's answer to an update; callers only check that one came.
 */
public class Resp implements Serializable {
    public boolean success;
    public String message;
}
