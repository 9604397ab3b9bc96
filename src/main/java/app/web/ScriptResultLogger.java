/*
 * Logs at error level the value handed to this WebView ValueCallback, labelled as the app-settings
 * injection in mode 0 and as a generic value in every other mode.
 */
package app.web;

import android.util.Log;
import android.webkit.ValueCallback;

public final class ScriptResultLogger implements ValueCallback {
    public final int mode;

    public ScriptResultLogger(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onReceiveValue(Object value) {
        switch (mode) {
            case 0:
                {
                    Log.e(">>>>>>>>>>>", "App Settings injected: " + value);
                    return;
                }
            default:
                {
                    Log.e(">>>>>>>>>>>", "onReceiveValue: " + value);
                    return;
                }
        }
    }
}
