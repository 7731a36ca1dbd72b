/*
 * Callback for an activity that is told which account and profile the user picked.
 */
package dkc.video.hdbox.info;

public interface AccountSelectListener {
    boolean onAccountSelected(String accName, String profileName);
}
