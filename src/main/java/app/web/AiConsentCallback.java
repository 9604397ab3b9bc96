package app.web;

import android.util.Log;
import android.webkit.ValueCallback;

/** AiConsentCallback — Callback after AI consent injection. */
public final class AiConsentCallback implements ValueCallback {

    @Override
    public final void onReceiveValue(Object it) {
        // The JavaScript result is only logged; nothing else reads it.
        Log.e(">>>>>>>>>>>", "AI Consent injected: " + it);
    }
}
