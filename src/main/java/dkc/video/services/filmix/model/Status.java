/*
 * Holds a status string and reports whether it equals "ok" in any letter case.
 */
package dkc.video.services.filmix.model;

import android.text.TextUtils;

import java.io.Serializable;

public class Status implements Serializable {
    public String status;

    public boolean isOK() {
        return !TextUtils.isEmpty(status) && status.toLowerCase().equalsIgnoreCase("ok");
    }
}
