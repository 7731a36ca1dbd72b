/*
 * Checks an activation key taken from the intent's data string, or from an extra when that is
 * empty. The key is reduced to Latin letters and digits. "test" opens a diagnostic screen showing
 * account info, and any other key is rated with KeyChecker.getAccountLevel and reported through
 * showActivationResult. Both paths need GET_ACCOUNTS on API 23 and later. When it is missing, the
 * permission is requested and onRequestPermissionsResult finishes the work using the normalized
 * key kept in infoValue, which also survives recreation.
 */
package com.minovex.fs.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.minovex.fs.util.CommonUtils;

import dkc.video.beta_vbox.R;

import activation.check.KeyChecker;
import activation.check.ResStrings;

import okhttp3.HttpUrl;

public class InfoActivity extends InfoActivity2 {
    /**
     * The test screen and the normal check share this request code, so one result handler covers
     * both.
     */
    private static final int REQUEST_PERMISSION_GET_ACCOUNTS = 13776;

    /**
     * Holds the normalized key. It is null until a key arrives or is restored from "cinfk".
     */
    private String infoValue = null;

    /**
     * An empty key goes straight to a failed result with infoValue unchanged. A level of 377 or
     * more counts as success, and anything lower falls through to the failed result at the end.
     */
    private void checkInfo(Activity context, String key) {
        if (!TextUtils.isEmpty(key)) {
            infoValue = key;

            HttpUrl.parse(key);
            if (!TextUtils.isEmpty(infoValue)) {
                // Cyrillic look-alike letters become Latin, everything else non-alphanumeric is dropped
                infoValue = infoValue.replace("\u0441", "c")
                        .replace("\u0430", "a")
                        .replace("\u0435", "e")
                        .replaceAll("[^a-zA-Z0-9]", "")
                        .trim();

                // The comparison runs after normalization, so input such as "T-E-S-T" also opens
                // the test screen.
                if ("test".equalsIgnoreCase(infoValue)) {
                    showTestScreen();
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && context.checkSelfPermission(Manifest.permission.GET_ACCOUNTS)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (context.shouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS)) {
                        Toast.makeText(context, R.string.perm_request_get_accounts,
                                Toast.LENGTH_LONG).show();
                    }
                    context.requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS},
                            REQUEST_PERMISSION_GET_ACCOUNTS);
                    // Ends without showing a result. onRequestPermissionsResult shows it once the
                    // user has answered.
                    return;
                }

                int level = KeyChecker.getAccountLevel(context, infoValue);
                if (level >= 377) {
                    showActivationResult(true, infoValue, null);
                    return;
                }
            }
        }
        showActivationResult(false, infoValue, null);
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            toolbar.setTitle(getString(R.string.app_name));
            Intent inf = getIntent();

            String key = intent.getDataString();
            // The extra is used only when the data string is empty.
            if (TextUtils.isEmpty(key) && inf != null) {
                key = inf.getStringExtra(ResStrings.get(getApplicationContext(),
                        R.string.s2617cpinf));
            }

            checkInfo(this, key);
        }
    }

    private void showTestScreen() {
        infoValue = "test";
        toolbar.setVisibility(View.GONE);
        findViewById(R.id.bottom_bar).setVisibility(View.GONE);
        // Without the permission, the screen shows the text "PERMISSION" and requests access. When
        // the answer arrives, this method runs again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.GET_ACCOUNTS)
                != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS)) {
                Toast.makeText(this, R.string.perm_request_get_accounts,
                        Toast.LENGTH_LONG).show();
            }
            requestPermissions(new String[]{
                            Manifest.permission.GET_ACCOUNTS},
                    REQUEST_PERMISSION_GET_ACCOUNTS);
            messageText.setText("PERMISSION");
        } else {
            messageText.setText(CommonUtils.getAccountsInfo(this));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored key is replaced inside handleIntent whenever the intent still supplies a
        // non-empty key.
        if (savedInstanceState != null) {
            String key = savedInstanceState.getString("cinfk");
            if (key != null) {
                infoValue = key;
            }
        }

        handleIntent(getIntent());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_GET_ACCOUNTS:
                // grantResults is not read here. The test screen checks the permission itself, and
                // the normal path reruns the level check with the stored key.
                if ("test".equalsIgnoreCase(infoValue)) {
                    showTestScreen();
                } else {
                    int level = KeyChecker.getAccountLevel(this, infoValue);
                    showActivationResult(level >= 377, infoValue, null);
                }
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (infoValue != null) {
            outState.putString("cinfk", infoValue);
        }
        super.onSaveInstanceState(outState);
    }
}
