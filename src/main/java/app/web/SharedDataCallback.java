package app.web;

import android.util.Log;
import android.webkit.ValueCallback;

/** Logs that the shared data was injected into the page. */
public final class SharedDataCallback implements ValueCallback {
    public final String sharedData;

    public SharedDataCallback(String sharedData) {
        this.sharedData = sharedData;
    }

    @Override
    public final void onReceiveValue(Object value) {
        // Logs the injected data whatever the script returned.
        Log.e(">>>>>>>>>>>", "Shared data injected: " + this.sharedData);
    }
}
