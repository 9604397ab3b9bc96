/*
 * OK handler for a PIN dialog that compares the entered text with expectedPin. A match saves that
 * PIN as app_pin in the given preferences and runs the unlock callback. A mismatch shows a toast
 * and opens the set-PIN dialog again, so the user starts the choice over.
 */
package app.web;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Toast;

import com.pelnorex.leaguesheet.R;

public final class PinConfirmListener implements DialogInterface.OnClickListener {
    public final PinLockActivity activity;
    public final ActivityCallback onConfirmed;
    public final EditText pinInput;
    public final String expectedPin;
    public final SharedPreferences prefs;

    public PinConfirmListener(PinLockActivity pinLockActivity,
                              EditText pinInput, String expectedPin,
                              SharedPreferences prefs,
                              ActivityCallback onConfirmed) {
        this.activity = pinLockActivity;
        this.pinInput = pinInput;
        this.expectedPin = expectedPin;
        this.prefs = prefs;
        this.onConfirmed = onConfirmed;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        PinLockActivity pinLockActivity = this.activity;
        String enteredPin = this.pinInput.getText().toString();
        ActivityCallback unlockCallback = this.onConfirmed;
        String expectedPin = this.expectedPin;
        // The comparison is exact, with no trimming, so an entry differing in any digit counts as
        // a mismatch.
        if (expectedPin.equals(enteredPin)) {
            // apply writes to disk asynchronously, but the in-memory preferences already hold the
            // PIN when the callback runs.
            this.prefs.edit().putString("app_pin", expectedPin).apply();
            unlockCallback.onResult();
        } else {
            Toast.makeText(pinLockActivity, R.string.pin_mismatch, Toast.LENGTH_SHORT).show();
            pinLockActivity.promptSetPin(unlockCallback, this.prefs);
        }
    }
}
