// Stand-in for com.github.razir.progressbutton.ProgressParams (progressbutton 2.x, not served by
// the registry): the progress colour and the text shown while the button is busy.
package com.github.razir.progressbutton;

public class ProgressParams {
    private Integer progressColor;
    private Integer buttonTextRes;

    public Integer getProgressColor() {
        return progressColor;
    }

    public void setProgressColor(Integer progressColor) {
        this.progressColor = progressColor;
    }

    public Integer getButtonTextRes() {
        return buttonTextRes;
    }

    public void setButtonTextRes(Integer buttonTextRes) {
        this.buttonTextRes = buttonTextRes;
    }
}
