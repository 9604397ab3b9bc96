/*
 * Receives the string result of a WebView JavaScript evaluation and logs it at error level,
 * prefixed with "AI Consent injected".
 */
package app.web;

import android.util.Log;
import android.webkit.ValueCallback;

/** AiConsentCallback — Callback after AI consent injection. */
public final class AiConsentCallback implements ValueCallback<String> {

    @Override
    public final void onReceiveValue(String it) {
        Log.e(">>>>>>>>>>>", "AI Consent injected: " + it);
    }
}
