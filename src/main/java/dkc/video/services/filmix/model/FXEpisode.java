/*
 * Episode with source id 6 and an extra quality text: getQualitiesLine appends that text to the
 * base line, joined by " / " when both are non-empty, so base "HD" with extra "PRO" gives "HD /
 * PRO".
 */
package dkc.video.services.filmix.model;

import android.text.TextUtils;

import dkc.video.services.entities.Episode;

public class FXEpisode extends Episode implements ExtraQualityProvider {

    public FXEpisode() {
        setSourceId(6);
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
