package app.core.lib.links.pin;

import android.app.Activity;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.peldavel.conf.AppConfig;

import dkc.video.beta_vbox.R;

/**
 * Parental PIN prompt. The first PIN entered becomes the parental PIN; later prompts unlock only
 * when the same PIN is entered. The result goes to the callback; cancelling reports locked.
 */
public class PinDialog {

    public interface Callback {
        void onResult(boolean unlocked);
    }

    public static void show(final Activity activity, final Callback callback) {
        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.parental_pin)
                .setView(input)
                .setPositiveButton(R.string.alert_dialog_ok, (dialog, which) -> {
                    String pin = input.getText().toString();
                    String stored = AppConfig.getString(activity, "parental_pin", "");
                    if (TextUtils.isEmpty(stored) && !TextUtils.isEmpty(pin)) {
                        AppConfig.putString(activity, "parental_pin", pin);
                        stored = pin;
                    }
                    callback.onResult(!TextUtils.isEmpty(pin) && pin.equals(stored));
                })
                .setNegativeButton(R.string.alert_dialog_cancel, (dialog, which) -> callback.onResult(false))
                .setOnCancelListener(dialog -> callback.onResult(false))
                .show();
    }
}
