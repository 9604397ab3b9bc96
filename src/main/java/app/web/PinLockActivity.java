/*
 * Base activity that gates access behind biometrics or an app PIN and runs the given
 * ActivityCallback once the user gets through. checkBiometricThenUnlock prefers the system
 * biometric or device-credential prompt. If that is unavailable and biometricEnabled is false, it
 * shows the PIN dialog, or the set-PIN dialog when auth_prefs holds no app_pin. Both dialogs send
 * OK to a DialogClickHandler and finish the activity on Cancel.
 */
package app.web;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputType;
import android.widget.EditText;

import com.pelnorex.leaguesheet.R;

import androidx.appcompat.app.AlertDialog;
import androidx.biometric.BiometricManager;

import app.biometric.BiometricUtils;
import base.BaseActivity;

public abstract class PinLockActivity extends BaseActivity {

    /**
     * Shows the PIN entry dialog and hands expectedPin to the OK handler for comparison.
     */
    public final void promptPin(ActivityCallback unlockCallback, String expectedPin) {
        EditText editText = new EditText(this);
        // A numeric password field: digits only, shown masked.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.enter_app_pin);
        // setCancelable(false) blocks back presses and outside taps, so the dialog ends only
        // through OK or Cancel.
        builder.setView(editText).setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogClickHandler(this, editText, expectedPin, unlockCallback))
                .setNegativeButton(android.R.string.cancel, new ButtonClickListener(this, 0))
                .show();
    }

    /**
     * Shows the dialog for choosing a new PIN; the OK handler receives the preferences so it can
     * store the PIN.
     */
    public final void promptSetPin(ActivityCallback unlockCallback, SharedPreferences prefs) {
        EditText editText = new EditText(this);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.set_app_pin);
        builder.setView(editText).setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogClickHandler(this, editText, unlockCallback, prefs))
                .setNegativeButton(android.R.string.cancel, new ButtonClickListener(this, 1))
                .show();
    }

    public final void checkBiometricThenUnlock(Boolean biometricEnabled, ActivityCallback unlockCallback) {
        Context context = getApplicationContext();
        BiometricManager bioManager = BiometricManager.from(context);
        // Success opens the biometric prompt, whose error path falls back to the PIN dialogs.
        if (bioManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK | BiometricManager.Authenticators.DEVICE_CREDENTIAL) == BiometricManager.BIOMETRIC_SUCCESS) {
            BiometricCallback callback = new BiometricCallback(0, this, unlockCallback);
            BiometricUtils.createAuthProvider(this, callback).authenticate(BiometricUtils.buildPromptInfo(this));
            return;
        }
        // When the prompt is unavailable but biometricEnabled is true, neither a prompt nor a
        // dialog is shown, and the callback does not run.
        if (!biometricEnabled.booleanValue()) {
            SharedPreferences prefs = getSharedPreferences("auth_prefs", Context.MODE_PRIVATE);
            String existingPin = prefs.getString("app_pin", null);
            if (existingPin == null) {
                promptSetPin(unlockCallback, prefs);
            } else {
                promptPin(unlockCallback, existingPin);
            }
        }
    }
}
