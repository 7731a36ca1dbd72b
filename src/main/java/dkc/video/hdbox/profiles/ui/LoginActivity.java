package dkc.video.hdbox.profiles.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.minovex.fs.sources.VideoSources;
import com.minovex.fs.util.CommonUtils;

import dkc.video.beta_vbox.R;
import dkc.video.hdbox.profiles.AppProfile;
import dkc.video.hdbox.profiles.ProfileManager;
import dkc.video.hdbox.profiles.ProfileNames;
import dkc.video.services.entities.SourceInfo;
import dkc.video.services.filmix.ProfileClient;
import dkc.video.services.hdrezka.HdrezkaApi;
import dkc.video.services.hurtom.HurtomApi;
import dkc.video.services.seasonvar.SeasonApi;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

/**
 * Asks for the login and password of one service ("extra_profile_type"), signs in to that
 * service and stores them as its profile only when the site accepts them; otherwise the site's
 * answer is shown. With mode "email" the login is an e-mail address. The result carries the type
 * back.
 */
public class LoginActivity extends AppCompatActivity {
    private int profileType;
    private boolean emailMode;
    private EditText loginView;
    private EditText passwordView;
    private Button button;
    private final CompositeDisposable disposables = new CompositeDisposable();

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
        button = new Button(this);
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
        button.setEnabled(false);
        disposables.add(Single.defer(() -> signIn(login, password))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(info -> onSignIn(profile, info), throwable -> {
                    Timber.e(throwable);
                    showError(null);
                }));
    }

    /**
     * The sign-in of the profile type's source.
     */
    private Single<SourceInfo> signIn(String login, String password) {
        switch (profileType) {
            case 4:
                return ProfileClient.authorize(getApplicationContext(), login, password, true);
            case 17:
                return new SeasonApi(getApplicationContext(), VideoSources.usesWifiProxy(getApplicationContext(), 17)).checkPremium(login, password);
            case 33:
                return new HurtomApi(getApplicationContext(), null).login(login, password);
            case 40:
                return new HdrezkaApi().login(getApplicationContext(), login, password);
            default:
                return Single.just(new SourceInfo());
        }
    }

    /**
     * The site's user id, e-mail and account info (Filmix pro level, Toloka session, Seasonvar
     * premium) go into the profile.
     */
    private void onSignIn(AppProfile profile, SourceInfo info) {
        if (!info.isEnabled()) {
            showError(info.getName());
            return;
        }
        SourceInfo.Details details = info.getDetails();
        if (details != null) {
            profile.setUid(details.getLabel());
            if (CommonUtils.isValidEmail(details.getReferer()))
                profile.setEmail(details.getReferer());
            profile.setProfileInfo(details.getLanguage());
        }
        ProfileManager.saveProfile(this, profile);

        Intent data = new Intent();
        data.putExtra("extra_profile_type", profileType);
        setResult(RESULT_OK, data);
        finish();
    }

    private void showError(String message) {
        button.setEnabled(true);
        passwordView.setError(TextUtils.isEmpty(message) ? getString(R.string.auth_error) : message);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.clear();
    }
}
