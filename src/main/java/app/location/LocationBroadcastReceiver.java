package app.location;

import text.ScriptFormatter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.webkit.WebView;

import playback.NoisyAudioWatcher;

import com.pelnorex.leaguesheet.MainActivity;

import app.tasks.EventHandler;

import org.json.JSONObject;

import app.callbacks.AudioNoisyListener;

import app.task.DispatchRunnable;

import app.webbridge.JsInjector;

/**
 * Kind 0 forwards location broadcasts to the page. Kind 1 reacts to audio becoming noisy.
 */
public final class LocationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (kind) {
            default:
                // Only the noisy-audio action is acted on, and its work is posted to the handler.
                if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                    ((EventHandler) activity).post(new DispatchRunnable(1, this));
                }
                break;

            case 0:
                WebView webview = (WebView) webView;
                String payload = intent.getStringExtra("payload");
                if (payload != null && webview != null) {
                    // A payload that cannot be parsed is passed as a quoted JS string. A JSON
                    // payload is passed as an object literal.
                    String argument = JSONObject.quote(payload);
                    try {
                        JSONObject json = new JSONObject(payload);
                        argument = json.toString();
                        long timestamp = json.optLong("timestamp", 0L);
                        LocationTracker locationTracker = (LocationTracker) tracker;
                        // This only ever raises lastTimestamp, so replayStoredLocations skips
                        // points already delivered here.
                        if (timestamp > locationTracker.lastTimestamp)
                            locationTracker.lastTimestamp = timestamp;
                    } catch (Exception exception) {
                        // a payload that is not a JSON object is still forwarded, as a string
                    }
                    // The typeof guard makes the call a no-op on pages that define no handler.
                    String script = ScriptFormatter.join("if (typeof window.onLocationChange === 'function') { window.onLocationChange(", argument, "); }");
                    ((MainActivity)activity).runOnUiThread(new JsInjector(webview, script, 3));
                }
                break;
        }
    }

    public final int kind;
    /**
     * The meaning depends on kind. For kind 1, tracker holds the watcher, activity the handler and
     * webView the listener.
     */
    public final Object activity;
    public final Object webView;
    public final Object tracker;

    public LocationBroadcastReceiver(NoisyAudioWatcher watcher, EventHandler handler, AudioNoisyListener listener) {
        super();
        kind = 1;
        tracker = watcher;
        activity = handler;
        webView = listener;
    }

    public LocationBroadcastReceiver(LocationTracker locationTracker, WebView webView, MainActivity activity) {
        super();
        kind = 0;
        tracker = locationTracker;
        this.webView = webView;
        this.activity = activity;
    }
}
