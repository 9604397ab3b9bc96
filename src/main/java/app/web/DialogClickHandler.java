/*
 * Handles a dialog's button press in one of three ways, fixed by which constructor built it:
 * checking an entered PIN, opening a second dialog that asks for the new PIN again, or starting a
 * location permission request for a web page. The generic fields are reused per mode, so value,
 * input and extra hold different types depending on mode, and onClick casts them back to match. In
 * mode 0 a wrong PIN shows a toast and calls the host's promptPin again, so the prompt repeats
 * until the entry matches. Mode 1 hands the first entry, the preferences and the callback on to
 * PinConfirmListener.
 */
package app.web;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.InputType;
import android.webkit.GeolocationPermissions;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.pelnorex.leaguesheet.MainActivity;
import com.pelnorex.leaguesheet.R;

/**
 * Dialog button handler. Mode 0 checks an entered PIN, mode 1 asks to confirm a new PIN and
 * mode 2 requests location permissions for a web page.
 */
public final class DialogClickHandler implements DialogInterface.OnClickListener {
    /**
     * Selects the onClick branch: 0 and 1 come from the PinLockActivity constructors and 2 from
     * the MainActivity one; any value other than 0 or 1 takes the location branch.
     */
    public final int mode;
    public final PinLockActivity activity;
    /**
     * Holds the expected PIN in mode 0, the SharedPreferences in mode 1 and the page origin in
     * mode 2.
     */
    public final Object value;
    public final Object input;
    public final Object extra;

    public DialogClickHandler(MainActivity mainActivity, String origin, GeolocationPermissions.Callback callback, String[] permissions) {
        this.mode = 2;
        this.activity = mainActivity;
        this.value = origin;
        this.input = callback;
        this.extra = permissions;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (mode) {
            case 0:
                {
                    EditText pinInput = (EditText) input;
                    String pin = (String) value;
                    ActivityCallback callback = (ActivityCallback) extra;
                    PinLockActivity host = activity;
                    // Compares the typed text exactly with the stored PIN, with no trimming, so a
                    // stray leading or trailing character makes the check fail.
                    if (pin.equals(pinInput.getText().toString())) {
                        callback.onResult();
                    } else {
                        Toast.makeText(host, R.string.pin_wrong, Toast.LENGTH_SHORT).show();
                        // Reopens the prompt with the same callback and PIN, so the user keeps
                        // retrying and the callback only runs after a match.
                        host.promptPin(callback, pin);
                    }
                    return;
                }
            case 1:
                {
                    EditText pinInput = (EditText) input;
                    ActivityCallback callback = (ActivityCallback) extra;
                    SharedPreferences prefs = (SharedPreferences) value;
                    // This first entry is not saved here; it travels to PinConfirmListener
                    // together with the confirmation field.
                    String pin = pinInput.getText().toString();
                    PinLockActivity host = activity;
                    EditText confirmInput = new EditText(host);
                    // numeric password input
                    confirmInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    AlertDialog.Builder builder = new AlertDialog.Builder(host);
                    builder.setTitle(R.string.confirm_app_pin);
                    builder.setView(confirmInput).setCancelable(false)
                            .setPositiveButton(android.R.string.ok, new PinConfirmListener(host, confirmInput, pin, prefs, callback))
                            .setNegativeButton(android.R.string.cancel, new ButtonClickListener(host, 2)).show();
                    return;
                }
            default:
                {
                    // This cast relies on mode 2 being set only by the MainActivity constructor;
                    // with any other activity it would throw ClassCastException.
                    MainActivity mainActivity = (MainActivity) activity;
                    String origin = (String) value;
                    GeolocationPermissions.Callback callback = (GeolocationPermissions.Callback) input;
                    String[] permissions = (String[]) extra;
                    // Origin and callback are stored on the activity before the request because
                    // requestPermissions returns at once and the user's answer arrives later,
                    // tagged with request code 5454.
                    mainActivity.geoOrigin = origin;
                    mainActivity.geoCallback = callback;
                    ActivityCompat.requestPermissions(mainActivity, permissions, 5454);
                    return;
                }
        }
    }

    public DialogClickHandler(PinLockActivity activity, EditText pinInput, String pin, ActivityCallback callback) {
        this.mode = 0;
        this.activity = activity;
        this.input = pinInput;
        this.value = pin;
        this.extra = callback;
    }

    public DialogClickHandler(PinLockActivity activity, EditText pinInput, ActivityCallback callback, SharedPreferences prefs) {
        this.mode = 1;
        this.activity = activity;
        this.input = pinInput;
        this.extra = callback;
        this.value = prefs;
    }
}
