package dkc.video.services.kp.model;

import java.io.Serializable;

/**
 * The envelope of every Kinopoisk app API answer.
 */
public class KPResult<T> implements Serializable {
    public T data;
}
