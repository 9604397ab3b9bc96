package app.web;

import android.util.Log;
import android.webkit.ValueCallback;

import com.pelnorex.leaguesheet.MainActivity;

/** SharedFunctionCallback — Clears shared text/URL after the JS shared function is injected. */
public final class SharedFunctionCallback implements ValueCallback {
    public final MainActivity activity;
    public final boolean keepPending;
    public final String name;

    public SharedFunctionCallback(MainActivity activity, boolean keepPending, String name) {
        this.activity = activity;
        this.keepPending = keepPending;
        this.name = name;
    }

    /** Clears the pending share payload once the JS function has been injected. */
    @Override
    public final void onReceiveValue(Object value) {
        // Only a false keepPending clears the pending share text and deep link; when it is true,
        // both stay set on the activity.
        if (!this.keepPending) {
            activity.pendingShareText = null;
            activity.pendingDeepLink = null;
        }
        // Logged whatever keepPending is; the value handed to the callback is not used.
        Log.e(">>>>>>>>>>>", "Shared function injected: " + this.name);
    }
}
