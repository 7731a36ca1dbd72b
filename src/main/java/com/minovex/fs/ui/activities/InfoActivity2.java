/*
 * Shows the outcome of an activation attempt on a screen with a toolbar, a message and two
 * buttons, then either restarts the app at the splash screen or closes. A subclass calls
 * showActivationResult, which sets the texts, the toolbar colour and the button visibility, and
 * records the result in statusColor. The next button then reads statusColor in onContinue to
 * decide whether to start SplashActivity in a fresh task. The get button carries a link in its
 * tag, which openLink opens before finishing.
 */
package com.minovex.fs.ui.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.minovex.fs.util.AnalyticsLogger;
import com.minovex.fs.util.AppDiagnostics;
import com.minovex.fs.util.CommonUtils;

import dkc.video.beta_vbox.R;
import com.minovex.fs.util.UiUtils;

import app.ui.FlagChecker;

abstract class InfoActivity2 extends AppCompatActivity {
    protected Toolbar toolbar;
    protected TextView messageText;
    protected Button nextButton;
    protected Button getButton;

    /**
     * Holds the colour resource chosen by the last showActivationResult call. It stays 0 until
     * then, so onContinue before any result just finishes.
     */
    private int statusColor = 0;

    private void openLink(String link) {
        if (isValidLink(link)) {
            UiUtils.openUrl(this, link);
        }
        // finish runs even when the link fails validation, so pressing the get button always
        // closes the screen.
        finish();
    }

    private static boolean isValidLink(String link) {
        if(TextUtils.isEmpty(link)) return false;
        return CommonUtils.isUrl(link);
    }

    protected void onContinue() {
        Intent intent = new Intent(this, SplashActivity.class);
        // NEW_TASK together with CLEAR_TASK drops this activity's task, so the splash screen
        // starts on a clean back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Only a successful result sets this colour, so after a failure the screen closes without
        // restarting the app.
        if(statusColor == R.color.accent_material_dark) {
            startActivity(intent);
        }
        finish();
    }

    protected void showActivationResult(boolean success, String login, String urlData) {
        boolean validLink = isValidLink(urlData);
        // When urlData is empty, the login is shown as the subtitle instead.
        toolbar.setSubtitle(TextUtils.isEmpty(urlData) ? login : urlData);
        if (success)
            FlagChecker.setActivated(this);
        // On failure the message is plus_wrong when there is no urlData, and plus_nactivated when
        // there is.
        messageText.setText(success
                ? R.string.plus_activated
                : (TextUtils.isEmpty(urlData)
                ? R.string.plus_wrong
                : R.string.plus_nactivated)
        );
        nextButton.setText(success
                ? R.string.move_next
                : R.string.action_quit
        );
        // The button is visible only on failure with a valid link, for example success=false with
        // urlData a URL. The tag set below gives the click its target.
        getButton.setVisibility(success || !validLink
                ? View.GONE
                : View.VISIBLE
        );
        if (validLink)
            getButton.setTag(urlData);
        AnalyticsLogger.logActivation(
                this,
                success,
                login
        );
        // If no auth data found
        if (!success && TextUtils.isEmpty(urlData)) {
            boolean havePermission;
            int result = checkCallingOrSelfPermission(Manifest.permission.GET_ACCOUNTS);
            // On M and later the self-permission check decides; the calling-or-self result is used
            // only before M.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                havePermission = checkSelfPermission(Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED;
            } else {
                havePermission = result == PackageManager.PERMISSION_GRANTED;
            }

            if (!havePermission) {
                messageText.setText(getString(R.string.perm_error_warning, AppDiagnostics.buildDiagnosticsReport(this)));
            }
        }
        // Stored after the permission message, so onContinue can tell success from failure.
        statusColor = success
                ? R.color.accent_material_dark
                : R.color.error_color;
        toolbar.setBackgroundResource(statusColor);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.info_screen);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        messageText = (TextView) findViewById(R.id.msg_text);
        nextButton = (Button) findViewById(R.id.navbar_next);
        getButton = (Button) findViewById(R.id.navbar_get);

        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onContinue();
            }
        });

        getButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The tag is set only for a valid link, so a null tag makes the click do nothing.
                if (v.getTag() != null) {
                    openLink(v.getTag().toString());
                }
            }
        });
    }
}
