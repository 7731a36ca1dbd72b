/*
 * Video counterpart of the episode class. It sets source id 6 and carries a PRO-quality flag that
 * this class only stores. getQualitiesLine appends the extra quality text to the base qualities
 * line, with " / " between them when both are non-empty.
 */
package dkc.video.services.filmix.model;

import android.text.TextUtils;

import dkc.video.services.entities.Video;

public class FXVideo extends Video implements ExtraQualityProvider {

    public FXVideo() {
        setSourceId(6);
    }

    private boolean havPROQuality = false;

    public boolean isHavePROQuality() {
        return havPROQuality;
    }

    public void setHavePROQuality(boolean havePROQuality) {
        this.havPROQuality = havePROQuality;
    }

    private String extraQLine = null;

    @Override
    public String getExtraQualityLine() {
        return extraQLine;
    }

    @Override
    public void setExtraQualityLine(String extraQualityLine) {
        this.extraQLine = extraQualityLine;
    }

    @Override
    public String getQualitiesLine() {
        String line = super.getQualitiesLine();
        if (!TextUtils.isEmpty(getExtraQualityLine())) {
            if (!TextUtils.isEmpty(line)) line += " / ";
            line += getExtraQualityLine();
        }
        return line;
    }
}
