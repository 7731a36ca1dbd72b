/*
 * Reads a key from an intent extra whose name is resolved through ResStrings, and asks KeyChecker
 * for that key's level. It then shows the activation result, which counts as successful at level
 * 377 or higher and carries the name AccountUtils gives for id 377.
 */
package com.minovex.fs.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import dkc.video.beta_vbox.R;
import dkc.video.hdbox.info.AccountUtils;

import activation.check.KeyChecker;
import activation.check.ResStrings;

public class Info2Activity extends InfoActivity2 {
    private void showInfo(Context context, String key) {
        int level = KeyChecker.getLevel(context, key);
        showActivationResult(level >= 377, key, AccountUtils.getNameById(377));
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            toolbar.setTitle(getString(R.string.app_name));
            Intent inf = getIntent();
            String key = inf.getStringExtra(ResStrings.get(getApplicationContext(), R.string.s2617cpinf));
            showInfo(this, key);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }
}
