package security.license;

import android.content.Context;

/**
 * Stand-in for the licence server: there is none to ask, so every check refuses.
 */
public class LicenseChecker {
    /** Status of a refused licence. */
    public static final int STATUS_REFUSED = 1;

    public boolean isValid(Context context) {
        return false;
    }

    public boolean check(Context context) {
        return false;
    }

    public int getStatus(Context context) {
        return STATUS_REFUSED;
    }

    public void verify(Context context) {
        throw new SecurityException("licence refused");
    }
}
