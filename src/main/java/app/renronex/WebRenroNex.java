package app.renronex;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import wsclient.WebSocketClient;

import app.tasks.NamedThreadFactory;

import app.vision.BridgeCallback;

import app.web.UiTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import commands.ScheduledCommand;

public final class WebRenroNex {
    public static final WebRenroNex INSTANCE = new WebRenroNex();

    public static JSONObject buildMessage(String id, String mid, String dataType, String data, long ts) {
        JSONObject m = new JSONObject();
        try {
            m.put("id", id);
            m.put("type", "message");
            m.put("message_id", mid);
            m.put("ts", ts);
            // Only emit dataType="json" when a text body parses as a JSON object/array.
            // Anything else (e.g. "hello", "123") keeps the original dataType.
            Object payloadObj = null;
            if ("text".equals(dataType) && data != null && !data.isEmpty()) {
                try {
                    JSONTokener tok = new JSONTokener(data);
                    Object v = tok.nextValue();
                    // Must have consumed the whole string (nextClean() == 0) and be an object/array.
                    if (tok.nextClean() == '\u0000' && (v instanceof JSONObject || v instanceof JSONArray)) {
                        payloadObj = v;
                    }
                } catch (JSONException ignore) { /* not JSON — leave as text */ }
            }
            if (payloadObj != null) {
                m.put("dataType", "json");
                m.put("payload", payloadObj);
            } else {
                m.put("dataType", dataType);
                m.put("payload", data);
            }
        } catch (JSONException ignore) {}
        return m;
    }

    public static JSONObject buildOk(String id) {
        JSONObject m = new JSONObject();
        try {
            m.put("ok", true);
            m.put("id", id);
        } catch (JSONException ignore) {}
        return m;
    }

    public volatile Context appContext;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public WeakReference<WebView> webViewRef = new WeakReference<>(null);
    public WebSocketClient listener;
    public boolean ready = false;
    public final ArrayDeque<JSONObject> pending = new ArrayDeque<>();
    public final ExecutorService worker = Executors.newSingleThreadExecutor(new NamedThreadFactory(2));

    public final HashMap sessions = new HashMap<>();
    public boolean paused = false;
    public boolean enabled = true;

    /** Entry point for bridge requests: parses the query and hands the work to the worker. */
    public final void handleRequest(WebView wv, String url) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Re-run on the main thread.
            mainHandler.post(new UiTask(this, url, wv, 1));
            return;
        }

        if (appContext == null) appContext = wv.getContext().getApplicationContext();
        if (webViewRef.get() != wv) {
            webViewRef = new WeakReference<>(wv);
        }
        ready = true;
        flushPending();

        Map params;
        {
            int q = url.indexOf('?');
            if (q < 0) {
                params = Collections.emptyMap();
            } else {
                String query = url.substring(q + 1);
                int h = query.indexOf('#');
                if (h >= 0) query = query.substring(0, h);
                Map out = new LinkedHashMap<>();
                for (String pair : query.split("&")) {
                    if (pair.isEmpty()) continue;
                    int eq = pair.indexOf('=');
                    String rawKey = eq < 0 ? pair : pair.substring(0, eq);
                    String rawVal = eq < 0 ? "" : pair.substring(eq + 1);
                    String dk = rawKey;
                    try { dk = URLDecoder.decode(rawKey.replace('+', ' '), "UTF-8"); } catch (Exception ignore) {}
                    String dv = rawVal;
                    try { dv = URLDecoder.decode(rawVal.replace('+', ' '), "UTF-8"); } catch (Exception ignore) {}
                    out.put(dk, dv);
                }
                params = out;
            }
        }
        String rid = (String) params.get("rid");
        String id = null;
        try {
            id = Uri.parse(url).getHost();
        } catch (Exception ignore) {}

        worker.execute(new androidx.work.impl.e_2(6, this, id, rid, params));
    }

    public final void sendError(String rid, String message) {
        JSONObject m = new JSONObject();
        try { m.put("ok", false); m.put("error", message); } catch (JSONException ignore) {}
        sendResponse(rid, m);
    }

    public final void sendResponse(String rid, JSONObject result0) {
        JSONObject result = result0;
        try {
            result.put("type", "response");
            result.put("ts", System.currentTimeMillis());
            if (rid != null) result.put("rid", rid);
        } catch (JSONException ignore) {}
        postToMain(result, false);
    }

    public final void postToMain(JSONObject obj, boolean forceBuffer) {
        mainHandler.post(new androidx.work.impl.a_2(this, forceBuffer, obj));
    }

    public final void pushToWebView(JSONObject json) {
        WebView wv = webViewRef.get();
        if (wv == null) return;
        String js = json.toString().replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
        String call = "if(window.__ws_state_observer){window.__ws_state_observer("+js+");}";
        wv.evaluateJavascript(call, null);
    }

    public final void flushPending() {
        WebView wv = webViewRef.get();
        if (!ready || wv == null) return;
        while (!pending.isEmpty()) pushToWebView(pending.removeFirst());
    }

    public final void submitTask(BridgeCallback work) {
        worker.execute(new ScheduledCommand(18, this, work));
    }
}
