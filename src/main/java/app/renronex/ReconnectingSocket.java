/*
 * Keeps one WebSocket session for the WebRenroNex bridge over OkHttp and reports each lifecycle
 * step to the page as JSON events through bridge.postToMain. OkHttp listener callbacks hand their
 * work to a single-thread scheduler, so closure handling, reconnect scheduling and flushing run
 * one at a time in arrival order. Outbound messages live in a MessageStore, and flushQueue sends
 * the first queued one per call. Up to 32 sent payloads are kept in unacked and are written back
 * to the store when a connection ends without a clean 1000 close. After a failure,
 * scheduleReconnect queues SessionTask(this, 6) after a random delay that grows with each attempt
 * and is capped.
 */
package app.renronex;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import app.tasks.NamedThreadFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReconnectingSocket extends WebSocketListener {
    public final WebRenroNex bridge;
    public final String id;
    public final OkHttpClient client;

    public String url;
    public Map<String, String> headers = new LinkedHashMap<>();
    public List<String> protocols = new ArrayList<>();
    // 1 connecting, 2 open, 3 closed, 4 waiting to reconnect
    public int state = 3;
    /**
     * Counts reconnect scheduling calls. connect reads it but never resets it, and it feeds both
     * the backoff and the attempt field of the events.
     */
    public int reconnectAttempt = 0;
    public boolean autoReconnect = true;

    /**
     * Holds payloads that were handed to the socket, newest last, and is capped at 32 by
     * flushQueue.
     */
    public final ArrayDeque<String> unacked = new ArrayDeque<>();
    public final MessageStore store;
    /**
     * Set once a send is attempted, so later flushQueue calls return early until connect,
     * handleClosure or an empty queue clears it.
     */
    public boolean sending = false;
    public WebSocket socket;
    /**
     * Runs on a single thread, so the tasks queued on it never overlap.
     */
    public final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory(3));
    /**
     * Cancelled before any new schedule and on connect, so at most one reconnect task is pending
     * at a time.
     */
    public ScheduledFuture reconnectFuture;

    public ReconnectingSocket(WebRenroNex bridge, String id, File filesDir, OkHttpClient client) {
        this.bridge = bridge;
        this.id = id;
        this.client = client;
        this.store = new MessageStore(filesDir, id);
    }

    public final void connect() {
        // Only states 3 and 4 may start a connection. A duplicate connect while connecting or open
        // does nothing.
        if (state == 2 || state == 1) return;
        if (reconnectFuture != null) { reconnectFuture.cancel(false); }
        sending = false;
        state = 1;
        int attempt = reconnectAttempt;
        {
            JSONObject m = new JSONObject();
            try { m.put("id", id); m.put("type", "connecting"); m.put("ts", System.currentTimeMillis()); m.put("attempt", attempt); } catch (JSONException ignore) {}
            // The connecting event is posted even when url is null and the method then returns
            // with state 3.
            bridge.postToMain(m, false);
        }
        String u = url;
        if (u == null) { state = 3; return; }

        // Map ws:// and wss:// onto their http(s) equivalents before building the request.
        String normalised = u;
        if (normalised.startsWith("wss://")) normalised = "https://" + normalised.substring(6);
        else if (normalised.startsWith("ws://")) normalised = "http://" + normalised.substring(5);
        try {
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(normalised);
            // addHeader keeps repeated names rather than replacing them.
            for (Map.Entry<String, String> hEntry : headers.entrySet()) requestBuilder.addHeader(hEntry.getKey(), hEntry.getValue());
            if (!protocols.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                // Joins the list with ", ", so [a, b] is sent as "a, b".
                for (int pIdx = 0; pIdx < protocols.size(); ++pIdx) { if (pIdx > 0) sb.append(", "); sb.append(protocols.get(pIdx)); }
                requestBuilder.addHeader("Sec-WebSocket-Protocol", sb.toString());
            }
            socket = client.newWebSocket(requestBuilder.build(), this);
        } catch (Exception e) {
            // Without reconnecting the socket is closed; else scheduleReconnect moves it to state 4.
            if (!autoReconnect) state = 3;
            {
                String msg = String.valueOf(e.getMessage());
                JSONObject m = new JSONObject();
                try { m.put("id", id); m.put("type", "error"); m.put("ts", System.currentTimeMillis()); m.put("error", msg); } catch (JSONException ignore) {}
                bridge.postToMain(m, false);
            }
            scheduleReconnect();
        }
    }

    public final void emitClosed(JsonWritable closeInfo) {
        {
            JSONObject m = new JSONObject();
            try {
                m.put("id", id);
                m.put("type", "closed");
                m.put("ts", System.currentTimeMillis());
                // If writeTo throws JSONException, the event is still posted with the fields set
                // so far.
                closeInfo.writeTo(m);
            } catch (JSONException ignore) {}
            bridge.postToMain(m, false);
        }
    }

    public final void handleClosure(int rawCode, String reason, Exception error, boolean wasClean) {
        // Only a connecting or open session is handled. Once state moves to 3 or 4, a second
        // report for the same connection is ignored.
        if (state != 2 && state != 1) return;
        socket = null;
        sending = false;
        if (error != null) {
            // onFailure passes t.getMessage(), which can be null. The error event then carries
            // "error", while the closed event carries "".
            String r = reason != null ? reason : "error";
            {
                JSONObject m = new JSONObject();
                try { m.put("id", id); m.put("type", "error"); m.put("ts", System.currentTimeMillis()); m.put("error", r); } catch (JSONException ignore) {}
                bridge.postToMain(m, false);
            }
        }
        // onClosed with code 1000 gives a normal close. onFailure always passes 1006, false and an
        // error, so it never does.
        boolean normalClose = wasClean && error == null && rawCode == 1000;
        emitClosed(new CloseInfo(rawCode, reason != null ? reason : "", normalClose));
        // Anything other than a clean 1000 close hands the unacknowledged frames back to the store.
        if (!normalClose && !unacked.isEmpty()) {
            for (final String frame : unacked) {
                store.submitAndWait(new StoreWriteCallable(store, frame, 2));
            }
        }
        // The deque is cleared on every closure, whether or not its frames were written back.
        unacked.clear();
        if (!autoReconnect) { state = 3; return; }
        scheduleReconnect();
    }

    public final void enqueueMessage(String dataType, String data) {
        unacked.clear();
        long now = System.currentTimeMillis();
        // The store's Long result becomes part of the message id. For example, session "chat" with
        // localId 7 gives oid "chat:7".
        long localId = (Long) store.submitAndWait(new StoreReadCallable(store, 2));
        String oid = id + ":" + localId;
        store.submitAndWait(new AppendMessageCallable(store, oid, now, dataType, data));
        JSONObject m = WebRenroNex.buildMessage(id, oid, dataType, data, now);
        // forceBuffer true makes the message wait in the bridge's pending queue while the page is
        // not ready.
        bridge.postToMain(m, true);
    }

    public final void flushQueue() {
        if (sending || state != 2) return;
        List<QueuedMessage> qList = (List<QueuedMessage>) store.submitAndWait(new StoreReadCallable(store, 0));
        if (qList.isEmpty()) { sending = false; return; }
        sending = true;
        QueuedMessage q = qList.get(0);
        // A null socket counts as a failed send and goes through the same retry counting.
        if (socket == null || !socket.send(q.payload)) {
            // The store call's Integer result is the attempt count. Below 25 the message stays
            // queued and sending is reset. At 25 or more it is written with mode 4, the same call
            // a successful send makes, and send_failed is posted.
            int attempt = (Integer) store.submitAndWait(new StoreWriteCallable(store, q.oid, 3));
            if (attempt >= 25) {
                store.submitAndWait(new StoreWriteCallable(store, q.oid, 4));
                {
                    JSONObject m = new JSONObject();
                    try { m.put("id", id); m.put("type", "send_failed"); m.put("ts", System.currentTimeMillis()); m.put("oid", q.oid); } catch (JSONException ignore) {}
                    bridge.postToMain(m, false);
                }
                scheduler.execute(new SessionTask(this, 0));
                return;
            }
            sending = false;
            return;
        }
        unacked.addLast(q.payload);
        // Keeps at most 32 entries. The 33rd send evicts the first.
        if (unacked.size() > 32) unacked.removeFirst();

        store.submitAndWait(new StoreWriteCallable(store, q.oid, 4));
        scheduler.execute(new SessionTask(this, 0));
    }

    public final void replayStored() {
        List<MessageRecord> stored = (List<MessageRecord>) store.submitAndWait(new StoreReadCallable(store, 3));
        for (MessageRecord s : stored) {
            bridge.postToMain(WebRenroNex.buildMessage(id, s.mid, s.dataType, s.payload, s.ts), true);
        }
        // The dropped event is posted only for a positive count.
        int dropped = (Integer) store.submitAndWait(new StoreReadCallable(store, 5));
        if (dropped > 0) {
            {
                JSONObject m = new JSONObject();
                try { m.put("id", id); m.put("type", "dropped"); m.put("ts", System.currentTimeMillis()); m.put("count", dropped); m.put("reason", "expired_or_overflow"); } catch (JSONException ignore) {}
                bridge.postToMain(m, false);
            }
        }
    }

    public final void scheduleReconnect() {
        // Returns without scheduling when reconnecting is off or the session is already closed.
        if (!autoReconnect || state == 3) return;
        state = 4;
        reconnectAttempt++;
        // Backoff is 2^attempt seconds, capped at 30. Attempt 1 gives a delay drawn from [0, 2000)
        // ms, while attempt 5 gives 32, capped to [0, 30000) ms.
        double backoff = Math.min(Math.pow(2.0, reconnectAttempt), 30.0);
        long delay = (long) (Math.random() * backoff * 1000.0);
        {
            int attempt = reconnectAttempt;
            double delaySec = delay / 1000.0;
            JSONObject m = new JSONObject();
            try { m.put("id", id); m.put("type", "reconnecting"); m.put("ts", System.currentTimeMillis()); m.put("attempt", attempt); m.put("delay", delaySec); } catch (JSONException ignore) {}
            bridge.postToMain(m, false);
        }
        if (reconnectFuture != null) { reconnectFuture.cancel(false); }
        reconnectFuture = scheduler.schedule(new SessionTask(this, 6), delay, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        // Passes the negotiated subprotocol header, which is null if the server sent none.
        scheduler.execute(new SocketTask(this, response.header("Sec-WebSocket-Protocol"), 1));
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        scheduler.execute(new SocketTask(this, text, 3));
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        // Binary frames reach the page base64-encoded.
        scheduler.execute(new SocketTask(this, bytes.base64(), 2));
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        // Answers the peer's close frame, so that onClosed follows.
        webSocket.close(code, null);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        scheduler.execute(() -> handleClosure(code, reason, null, true));
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        // Throwables that are not Exceptions are wrapped, so handleClosure always gets an
        // Exception.
        Exception error = t instanceof Exception ? (Exception) t : new Exception(t);
        scheduler.execute(() -> handleClosure(1006, t.getMessage(), error, false));
    }

    /** The flush that a failed send left undone (see flushQueue) is retried from here. */
    public final void checkConnection() {
        // Does nothing unless the session is open.
        if (state == 2) flushQueue();
    }

    public final JSONObject describeState(int pending, int unackedCount) {
        JSONObject m = new JSONObject();
        try {
            m.put("id", id);
            // State 1 maps to "connecting", 2 to "open" and 4 to "waitingReconnect". State 3, and
            // any other value, maps to "closed".
            int ordinal = state - 1;
            m.put("state", ordinal != 0 ? ordinal != 1 ? ordinal != 3 ? "closed" : "waitingReconnect" : "open" : "connecting");
            m.put("reconnectAttempt", reconnectAttempt);
            m.put("pendingOutbound", pending);
            m.put("unacked", unackedCount);
        } catch (JSONException ignore) {}
        return m;
    }
}
