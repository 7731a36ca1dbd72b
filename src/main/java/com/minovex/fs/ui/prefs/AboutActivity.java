/*
 * Hosts the about-settings screen and handles the results of choosing an account. onCreate places
 * AboutSettingsFragment, passing the intent's "m" mode only on first creation, and shows a
 * deprecation dialog below Lollipop. Account choices arrive either from the account picker result
 * (7219) or from LoginActivity (7234), and both are routed into onAccountSelected. That method
 * stores the account and starts an info check whose subscription is kept in disposables. Those
 * subscriptions are cleared on the next activity result and on destroy.
 */
package com.minovex.fs.ui.prefs;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import app.ui.MessageUtilsKt;
import com.afollestad.materialdialogs.MaterialDialog;
import com.minovex.fs.FSApp;
import com.minovex.fs.util.AppDiagnostics;
import com.minovex.fs.util.CommonUtils;

import dkc.video.beta_vbox.R;
import dkc.video.hdbox.info.AccountSelectListener;
import dkc.video.hdbox.info.AccountUtils;
import dkc.video.hdbox.info.InfoMenu;
import dkc.video.hdbox.profiles.AppProfile;
import dkc.video.hdbox.profiles.ProfileManager;
import dkc.video.hdbox.profiles.ui.LoginActivity;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class AboutActivity extends BaseSettingsActivity implements AccountSelectListener {
    /**
     * Holds the Rx subscriptions from account checks, so a check still running is dropped when a
     * new result arrives or the screen is destroyed.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public boolean onAccountSelected(String accountName, String accountType) {
        // Returns true only when the normalized name is non-empty. When it is empty and the type
        // is "filmix", LoginActivity is opened in email mode with request 7234, whose result comes
        // back here through onActivityResult. Other empty cases just return false.
        accountName = AccountUtils.normalizeEmail(accountName, accountType);
        if (!TextUtils.isEmpty(accountName)) {
            // The stored string is the trimmed, lowercased name, then 377, a colon and the SDK
            // level; for example " User " on SDK 30 gives "user377:30".
            AccountUtils.setAccountsData(
                    String.format("%s%d:%d", accountName.trim().toLowerCase(), 377, Build.VERSION.SDK_INT)
            );
            Disposable d = new InfoMenu(this).checkAccountInfo(accountType, accountName);
            if (d != null) disposables.add(d);
            return true;
        } else {
            if ("filmix".equalsIgnoreCase(accountType)) {
                Intent i = new Intent(this, LoginActivity.class);
                i.putExtra("mode", "email");
                i.putExtra("extra_profile_type", 4);
                startActivityForResult(i, 7234);
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        disposables.clear();
        if (requestCode == 7219) {
            // The account-required dialog appears when the picker was cancelled, returned no data,
            // or gave a name that normalizes to empty.
            if ((resultCode != RESULT_OK || data == null)
                    || !onAccountSelected(data.getStringExtra(android.accounts.AccountManager.KEY_ACCOUNT_NAME),
                    data.getStringExtra(android.accounts.AccountManager.KEY_ACCOUNT_TYPE))) {
                dkc.video.hdbox.info.InfoMenu.showAccountRequiredDialog(this);
            }

        } else if (requestCode == 7234 && resultCode == RESULT_OK) {
            // Stays false when the profile type extra is missing or not positive, or no profile
            // exists for it, which leads to the failure toast.
            boolean processed = false;
            int type = data.getIntExtra("extra_profile_type", -1);
            if (type > 0) {
                AppProfile p = ProfileManager.getProfile(this, type);
                if (p != null) {
                    processed = true;
                    String email = p.getEmail();
                    // A valid profile email goes back through onAccountSelected with the returned
                    // "accountType" extra; otherwise the account list is loaded instead.
                    if (CommonUtils.isValidEmail(email)) {
                        onAccountSelected(email, data.getStringExtra("accountType"));
                    } else {
                        new InfoMenu(this).loadAccounts(this);
                    }
                }
            }
            if (!processed) MessageUtilsKt.showToastRes(this, R.string.other_acc_check_info_failed);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(getString(R.string.menu_about));
        // On recreation the mode is "n", so a mode passed in the intent acts only on the first
        // creation.
        String mode = savedInstanceState == null && getIntent() != null ? getIntent().getStringExtra("m") : "n";
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content, AboutSettingsFragment.newInstance(mode));
        ft.commit();

        // Below API 21 the warning is shown on every creation, including after a configuration
        // change.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            MaterialDialog dialog = new MaterialDialog(this, MaterialDialog.getDEFAULT_BEHAVIOR());
            dialog.title(null, AppDiagnostics.getAppLabel(this));
            dialog.message(R.string.android4_deprecation_ewarning, null, null);
            dialog.positiveButton(R.string.dialog_close, null, null);
            dialog.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes to the last home category without calling the superclass, so the leave
                // check in BaseSettingsActivity does not run on this screen.
                FSApp.openLastHomeCategory(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }
}
