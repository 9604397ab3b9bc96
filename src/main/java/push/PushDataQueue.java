package push;

import com.pelnorex.leaguesheet.MainActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data-only push messages waiting for the page (MyFirebaseMessagingService fills it, keeping at
 * most 64). dispatch() hands them to window.onPushData once a WebView is there; without one they
 * wait for the next dispatch (a message, or a page that finished loading).
 */
public final class PushDataQueue {
    public static final ArrayList<JSONObject> pending = new ArrayList<>();
    /** Messages dropped from the head of a full queue since the last delivery. */
    public static int droppedCount;

    public static synchronized void dispatch() {
        MainActivity activity = MainActivity.instance;
        if (pending.isEmpty() || activity == null || activity.webView == null) {
            return;
        }
        try {
            JSONObject batch = new JSONObject()
                    .put("messages", new JSONArray(pending))
                    .put("dropped", droppedCount);
            pending.clear();
            droppedCount = 0;
            activity.sendJsEvent("onPushData", batch.toString());
        } catch (JSONException ignored) {
        }
    }
}
