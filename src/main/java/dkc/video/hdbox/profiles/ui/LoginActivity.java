package dkc.video.hdbox.profiles.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import dkc.video.beta_vbox.R;
import dkc.video.hdbox.profiles.AppProfile;
import dkc.video.hdbox.profiles.ProfileManager;
import dkc.video.hdbox.profiles.ProfileNames;

/**
 * Asks for the login and password of one service ("extra_profile_type") and stores them as its
 * profile. With mode "email" the login is an e-mail address. The result carries the type back.
 */
public class LoginActivity extends AppCompatActivity {
    private int profileType;
    private boolean emailMode;
    private EditText loginView;
    private EditText passwordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        profileType = getIntent().getIntExtra("extra_profile_type", -1);
        emailMode = "email".equals(getIntent().getStringExtra("mode"));
        setTitle(ProfileNames.getName(this, profileType));

        loginView = new EditText(this);
        loginView.setHint(emailMode ? R.string.login_email : R.string.login_user);
        loginView.setInputType(emailMode ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS : InputType.TYPE_CLASS_TEXT);
        passwordView = new EditText(this);
        passwordView.setHint(R.string.login_password);
        passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button button = new Button(this);
        button.setText(R.string.login_action);
        button.setOnClickListener(v -> submit());

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);
        content.addView(loginView);
        content.addView(passwordView);
        content.addView(button);
        setContentView(content);
    }

    private void submit() {
        String login = loginView.getText().toString().trim();
        String password = passwordView.getText().toString();
        if (TextUtils.isEmpty(login)) {
            loginView.setError(getString(R.string.login_required));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            passwordView.setError(getString(R.string.login_required));
            return;
        }
        if (profileType <= 0) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        AppProfile profile = new AppProfile(profileType, login, password);
        if (emailMode || android.util.Patterns.EMAIL_ADDRESS.matcher(login).matches())
            profile.setEmail(login);
        ProfileManager.saveProfile(this, profile);

        Intent data = new Intent();
        data.putExtra("extra_profile_type", profileType);
        setResult(RESULT_OK, data);
        finish();
    }
}
