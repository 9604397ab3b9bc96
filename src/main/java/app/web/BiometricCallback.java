package app.web;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.pelnorex.leaguesheet.R;

import org.json.JSONObject;

import a0.ScriptFormatter;
import t.AuthResult;
import ve.AuthCallback;

/**
 * Kind 0 drives the PinLockActivity unlock, with payload as its ActivityCallback. Any other kind
 * has an AppWebClient owner and a window property name as payload.
 */
public final class BiometricCallback extends AuthCallback {
    public final Object owner;
    public final Object payload;

    public BiometricCallback(int i, Object owner, Object payload) {
        this.kind = i;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public void a(int i, CharSequence charSequence) {
        switch (this.kind) {
            case 0:
                Log.e(">>>>>>>>>>>", "onAuthenticationError: " + i + " " + ((Object) charSequence));
                PinLockActivity pinLockActivity = (PinLockActivity) this.owner;
                Toast.makeText(pinLockActivity.getApplicationContext(), pinLockActivity.getString(R.string.error_while_unlocking), 0).show();
                ActivityCallback unlockCallback = (ActivityCallback) this.payload;
                SharedPreferences prefs = pinLockActivity.getSharedPreferences("auth_prefs", 0);
                String storedPin = prefs.getString("app_pin", null);
                if (storedPin == null) {
                    pinLockActivity.promptSetPin(unlockCallback, prefs);
                } else {
                    pinLockActivity.promptPin(unlockCallback, storedPin);
                }
                break;
        }
    }

    @Override
    public void b() {
        // Only a toast is shown; the unlock callback is not run and no PIN dialog opens.
        switch (this.kind) {
            case 0:
                PinLockActivity pinLockActivity = (PinLockActivity) this.owner;
                Context applicationContext = pinLockActivity.getApplicationContext();
                Toast.makeText(applicationContext, pinLockActivity.getString(R.string.error_while_unlocking), 0).show();
                break;
        }
    }

    @Override
    public final void c(AuthResult authResult) {
        switch (this.kind) {
            case 0:
                ((ActivityCallback) this.payload).onResult();
                return;
            default:
                AppWebClient appWebClient = (AppWebClient) this.owner;
                String str = appWebClient.activity2.eventListener.getSecureValue((String) this.payload);
                // JSONObject.quote escapes the value into a JavaScript string literal, so ab"c
                // becomes "ab\"c". The property name goes in as-is and must be a plain identifier.
                String str2 = str == null
                        ? ScriptFormatter.format("window.", (String) this.payload, " = null;")
                        : "window." + ((String) this.payload) + " = " + JSONObject.quote(str) + ";";
                appWebClient.activity2.webView.evaluateJavascript(str2, new ScriptResultLogger(1));
                break;
        }
    }

    public final int kind;
}
