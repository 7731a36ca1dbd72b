package dkc.video.services.entities;

/**
 * A film that knows whether it is a series.
 */
public interface SerialAware {
    boolean isSerial();
}
