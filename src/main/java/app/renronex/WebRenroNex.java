package app.renronex;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import okhttp3.OkHttpClient;

import app.tasks.NamedThreadFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import app.tasks.ScheduledCommand;

public final class WebRenroNex {
    public static final WebRenroNex instance = new WebRenroNex();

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
    public OkHttpClient client;
    public boolean ready = false;
    public boolean networkCallbackRegistered = false;
    public final ArrayDeque<JSONObject> pending = new ArrayDeque<>();
    public final ExecutorService worker = Executors.newSingleThreadExecutor(new NamedThreadFactory(2));

    public final HashMap sessions = new HashMap<>();
    public boolean paused = false;
    public boolean enabled = true;

    /** Entry point for bridge requests: parses the query and hands the work to the worker. */
    public final void handleRequest(WebView wv, String url) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Re-run on the main thread.
            mainHandler.post(() -> handleRequest(wv, url));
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
                    String key = rawKey;
                    try { key = URLDecoder.decode(rawKey.replace('+', ' '), "UTF-8"); } catch (Exception ignore) {}
                    String value = rawVal;
                    try { value = URLDecoder.decode(rawVal.replace('+', ' '), "UTF-8"); } catch (Exception ignore) {}
                    out.put(key, value);
                }
                params = out;
            }
        }
        String rid = (String) params.get("rid");
        String host = null;
        try {
            host = Uri.parse(url).getHost();
        } catch (Exception ignore) {}

        final String cmd = host;
        final Map<String, String> args = params;
        worker.execute(() -> runCommand(cmd, rid, args));
    }

    /** Runs one command on the worker. Every answer carries the request's rid. */
    public final void runCommand(String cmd, String callId, Map<String, String> args) {
        // A null command gets the same error prefix with an empty name.
        if (cmd == null) {
            sendError(callId, "unknown_command: ");
            return;
        }
        String id = args.get("id");
        ReconnectingSocket session = id != null ? (ReconnectingSocket) sessions.get(id) : null;
        switch (cmd) {
            case "connect": {
                String url = args.get("url");
                // Both id and url must be non-empty before a session is created or touched.
                if (id == null || id.isEmpty() || url == null || url.isEmpty()) {
                    sendError(callId, "missing id/url");
                    return;
                }
                // Sessions are reused per id, so a repeated connect with the same id updates the
                // existing socket.
                if (session == null) {
                    // All sessions share one lazily created client, built on the first connect.
                    File dir = appContext != null ? appContext.getFilesDir() : new File(".");
                    if (client == null) {
                        client = new OkHttpClient.Builder().pingInterval(25L, TimeUnit.SECONDS)
                                .connectTimeout(15L, TimeUnit.SECONDS).readTimeout(0L, TimeUnit.SECONDS).build();
                    }
                    session = new ReconnectingSocket(this, id, dir, client);
                    sessions.put(id, session);
                }
                String headersJson = args.get("headers");
                final LinkedHashMap<String, String> headers = new LinkedHashMap<>();
                if (headersJson != null && !headersJson.isEmpty()) {
                    try {
                        JSONObject headerObject = new JSONObject(headersJson);
                        // Malformed headers JSON is ignored and the connect goes ahead with no
                        // headers.
                        for (java.util.Iterator<String> it = headerObject.keys(); it.hasNext(); ) { String k = it.next(); headers.put(k, headerObject.optString(k, "")); }
                    } catch (JSONException ignore) { }
                }
                String protocolsStr = args.get("protocols");
                final ArrayList<String> protocols = new ArrayList<>();
                if (protocolsStr != null && !protocolsStr.isEmpty()) {
                    // Splits on commas, trims, and drops empty pieces. For example, " a, ,b" gives
                    // [a, b].
                    for (String p : protocolsStr.split(",")) { String t = p.trim(); if (!t.isEmpty()) protocols.add(t); }
                }
                // The settings task is queued before SessionTask(session, 6) on the same scheduler,
                // so the new url, headers and protocols are set first. Keep this order.
                final ReconnectingSocket s = session;
                s.scheduler.execute(() -> {
                    // Assigns the connection settings and turns reconnecting back on after a
                    // disconnect, on the session's scheduler thread.
                    s.url = url;
                    s.headers = headers;
                    s.protocols = protocols;
                    s.autoReconnect = true;
                });
                s.scheduler.execute(new SessionTask(s, 6));
                // OK is sent as soon as the tasks are queued, before any connection attempt has
                // finished.
                sendResponse(callId, buildOk(id));
                return;
            }
            case "disconnect":
                if (session == null) { sendError(callId, "no_connection_for_id"); return; }
                session.scheduler.execute(new SessionTask(session, 3));
                sendResponse(callId, buildOk(id));
                return;
            case "subscribe":
                if (session == null) { sendError(callId, "no_connection_for_id"); return; }
                session.scheduler.execute(new SocketTask(session, args.get("frame"), 0));
                sendResponse(callId, buildOk(id));
                return;
            case "send": {
                if (session == null) { sendError(callId, "no_connection_for_id"); return; }
                String payload = args.get("payload");
                // A missing payload sends nothing but still answers OK.
                if (payload != null) session.scheduler.execute(new SocketTask(session, payload, 5));
                sendResponse(callId, buildOk(id));
                return;
            }
            case "status": {
                if (session == null) { sendError(callId, "no_connection_for_id"); return; }
                JSONObject obj;
                final ReconnectingSocket s = session;
                try {
                    // Waits at most 10 seconds for the scheduler's snapshot. A timeout or any
                    // failure falls back to describeState(0, 0).
                    obj = s.scheduler.submit(() -> s.describeState(((List) s.store.submitAndWait(new StoreReadCallable(s.store, 0))).size(), s.unacked.size()))
                            .get(10, TimeUnit.SECONDS);
                } catch (Exception ignore) {
                    obj = s.describeState(0, 0);
                }
                try { obj.put("ok", true); } catch (JSONException ignore) { }
                sendResponse(callId, obj);
                return;
            }
            default:
                sendError(callId, "unknown_command: " + cmd);
        }
    }

    public final void sendError(String rid, String message) {
        JSONObject m = new JSONObject();
        try { m.put("ok", false); m.put("error", message); } catch (JSONException ignore) {}
        sendResponse(rid, m);
    }

    public final void sendResponse(String rid, JSONObject result) {
        try {
            result.put("type", "response");
            result.put("ts", System.currentTimeMillis());
            if (rid != null) result.put("rid", rid);
        } catch (JSONException ignore) {}
        postToMain(result, false);
    }

    public final void postToMain(JSONObject obj, boolean forceBuffer) {
        mainHandler.post(() -> {
            // Delivered when the page is ready; otherwise messages (forceBuffer) wait in pending
            // for flushPending, and other events are dropped.
            if (ready && webViewRef.get() != null) pushToWebView(obj);
            else if (forceBuffer) pending.addLast(obj);
        });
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

    public final void submitTask(int mode) {
        worker.execute(new ScheduledCommand(18, this, mode));
    }

    public static final class WsRefreshWorker extends Worker {

        public WsRefreshWorker(Context context, WorkerParameters params) {
            super(context, params);
        }

        @Override
        public final ListenableWorker.Result doWork() {
            // Waits up to 20 s for the state runnable on the bridge's worker.
            try {
                WebRenroNex bridge = WebRenroNex.instance;
                bridge.worker.submit(new StateRunnable(bridge, 0))
                        .get(20L, TimeUnit.SECONDS);
                return ListenableWorker.Result.success();
            } catch (Exception e) {
                // A timeout or failure still reports success, so WorkManager will not retry this run.
                return ListenableWorker.Result.success();
            }
        }
    }
}
