/*
 * Relays the payload of a broadcast Intent to the WebView page by calling window.onLocationChange
 * on the UI thread. It also raises the shared LocationTracker's lastTimestamp, so
 * replayStoredLocations later skips entries this receiver already delivered.
 */
package app.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.pelnorex.leaguesheet.MainActivity;

import org.json.JSONObject;

import app.webbridge.JsInjector;

/**
 * Kind 0 forwards location broadcasts to the page. (Kind 1, media3's audio-becoming-noisy
 * receiver, is media3's own: the player's setHandleAudioBecomingNoisy.)
 */
public final class LocationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 0:
                String payload = intent.getStringExtra("payload");
                // A broadcast without a payload extra, or a receiver built without a WebView, is
                // dropped without any script.
                if (payload != null && webView != null) {
                    // Starts as a quoted JS string literal and becomes the raw JSON object text
                    // only if parsing succeeds.
                    String argument = JSONObject.quote(payload);
                    try {
                        JSONObject json = new JSONObject(payload);
                        argument = json.toString();
                        long timestamp = json.optLong("timestamp", 0L);
                        // lastTimestamp only moves forward, so an older broadcast, or one without
                        // a timestamp (read as 0), cannot lower it.
                        if (timestamp > tracker.lastTimestamp)
                            tracker.lastTimestamp = timestamp;
                    } catch (Exception exception) {
                        // a payload that is not a JSON object is still forwarded, as a string
                    }
                    String script = "if (typeof window.onLocationChange === 'function') { window.onLocationChange(" + argument + "); }";
                    activity.runOnUiThread(new JsInjector(webView, script, 3));
                }
                break;
        }
    }

    public final int kind;
    public final MainActivity activity;
    public final WebView webView;
    public final LocationTracker tracker;

    public LocationBroadcastReceiver(LocationTracker locationTracker, WebView webView, MainActivity activity) {
        super();
        kind = 0;
        tracker = locationTracker;
        this.webView = webView;
        this.activity = activity;
    }
}
