/*
 * Handles biometric prompt outcomes for two uses chosen by kind. For kind 0, an error shows a
 * toast and falls back to the PinLockActivity owner's PIN dialogs, and success runs the
 * ActivityCallback payload. For every other kind, only success acts. It reads the secure value
 * named by the payload from the MainActivity's secureVault and assigns it, or null, to that window
 * property in the WebView.
 */
package app.web;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;

import com.pelnorex.leaguesheet.MainActivity;
import com.pelnorex.leaguesheet.R;

import org.json.JSONObject;

/**
 * Kind 0 drives the PinLockActivity unlock, with payload as its ActivityCallback. Any other kind
 * has the MainActivity as owner and a window property name as payload.
 */
public final class BiometricCallback extends BiometricPrompt.AuthenticationCallback {
    public final Object owner;
    public final Object payload;

    public BiometricCallback(int kind, Object owner, Object payload) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
        // Only kind 0 reacts to errors; other kinds ignore them.
        switch (this.kind) {
            case 0:
                Log.e(">>>>>>>>>>>", "onAuthenticationError: " + errorCode + " " + errString);
                PinLockActivity pinLockActivity = (PinLockActivity) this.owner;
                Toast.makeText(pinLockActivity.getApplicationContext(), pinLockActivity.getString(R.string.error_while_unlocking), Toast.LENGTH_SHORT).show();
                ActivityCallback unlockCallback = (ActivityCallback) this.payload;
                SharedPreferences prefs = pinLockActivity.getSharedPreferences("auth_prefs", Context.MODE_PRIVATE);
                String storedPin = prefs.getString("app_pin", null);
                // No stored PIN means none has been set, so the user is asked to create one;
                // otherwise the entry is checked against the stored PIN.
                if (storedPin == null) {
                    pinLockActivity.promptSetPin(unlockCallback, prefs);
                } else {
                    pinLockActivity.promptPin(unlockCallback, storedPin);
                }
                break;
        }
    }

    @Override
    public void onAuthenticationFailed() {
        // Unlike onAuthenticationError, there is no PIN fallback here; only a toast is shown.
        switch (this.kind) {
            case 0:
                PinLockActivity pinLockActivity = (PinLockActivity) this.owner;
                Context applicationContext = pinLockActivity.getApplicationContext();
                Toast.makeText(applicationContext, pinLockActivity.getString(R.string.error_while_unlocking), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public final void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult authResult) {
        switch (this.kind) {
            case 0:
                ((ActivityCallback) this.payload).onResult();
                return;
            default:
                MainActivity activity = (MainActivity) this.owner;
                String value = activity.secureVault.getSecureValue((String) this.payload);
                // JSONObject.quote escapes the value as a quoted string literal. For example,
                // payload token with value abc gives window.token = "abc"; and a missing value
                // gives window.token = null;.
                String script = value == null
                        ? "window." + ((String) this.payload) + " = null;"
                        : "window." + ((String) this.payload) + " = " + JSONObject.quote(value) + ";";
                activity.webView.evaluateJavascript(script, new ScriptResultLogger(1));
                break;
        }
    }

    /**
     * Selects the branch in each callback and is fixed at construction; 0 is the PIN lock unlock.
     */
    public final int kind;
}
