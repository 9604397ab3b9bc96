package audio.player;

import android.webkit.WebView;

import app.webbridge.JsInjector;

import com.pelnorex.leaguesheet.MainActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Delivers events to the {@link WebView}. While there is no {@link WebView}, events wait in a queue.
 */
public abstract class AudioEventQueue {

    /** Events waiting for a {@link WebView}. */
    public static final ArrayList<JSONObject> pendingEvents = new ArrayList<>();

    /** The {@link WebView} that events are delivered to. */
    public static WeakReference<WebView> webViewRef;

    /** Points the queue at MainActivity's WebView, makes sure the service's events are received, and sends what was queued. */
    public static void prepare() {
        MainActivity activity = MainActivity.instance;
        if (activity == null) return;
        webViewRef = new WeakReference<>(activity.webView);
        AudioBridge.getInstance().register(activity);
        flushPendingEvents();
    }

    public static void dispatchEvent(JSONObject event) {
        WeakReference<WebView> ref = webViewRef;
        // A cleared weak reference is treated the same as having no WebView.
        WebView webView = ref != null ? ref.get() : null;
        if (webView == null) {
            // Position events are not queued while there is no WebView.
            if (!"position".equals(event.optString("type"))) pendingEvents.add(event);
            return;
        }
        // The event goes to window.__audioBridgeEmit if it exists, else to window.onAudioEvent.
        String js = "(function(){var e=" + event.toString()
                + ";if(window.__audioBridgeEmit){window.__audioBridgeEmit(e);}"
                + "else if(typeof window.onAudioEvent==='function'){try{window.onAudioEvent(e);}catch(_){}}})();";
        // The script is posted to the WebView's thread rather than run inline.
        webView.post(new JsInjector(webView, js, 8));
    }

    /** Sends every event of {@link #pendingEvents} in the order they came. */
    public static void flushPendingEvents() {
        WeakReference<WebView> ref = webViewRef;
        WebView webView = ref != null ? ref.get() : null;
        if (webView == null) return;
        // Copy and clear first. If the WebView disappears mid-flush, dispatchEvent re-adds events
        // to pendingEvents, which would break iteration over the live list.
        final ArrayList<JSONObject> queued = new ArrayList<>(pendingEvents);
        pendingEvents.clear();
        for (JSONObject e : queued) dispatchEvent(e);
    }
}
