package dkc.video.services.filmix.model;

/**
 * A video that shows one more line of qualities it cannot play (e.g. the PRO+ ones).
 */
public interface ExtraQualityProvider {
    String getExtraQualityLine();

    void setExtraQualityLine(String extraQualityLine);
}
