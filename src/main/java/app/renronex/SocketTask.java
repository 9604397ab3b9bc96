/*
 * Runs one socket-side action for a ReconnectingSocket, chosen by kind. Most kinds send store work
 * through MessageStore.submitAndWait, then touch the socket only when the session is in state 2,
 * which kind 1 sets on open. Kind 0 stores and sends a subscribe frame, and kind 1 handles the
 * open. Kinds 2 and 3 pass the value to enqueueMessage as binary or text. Kind 4 deletes an
 * inbound message. Any other kind adds an outbound payload to the store and then flushes.
 */
package app.renronex;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.WebSocket;

public final class SocketTask implements Runnable {
    public final ReconnectingSocket session;
    public final String value;
    public final int kind;

    public SocketTask(ReconnectingSocket session, String value, int kind) {
        this.kind = kind;
        this.session = session;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                MessageStore store = session.store;
                String frame = this.value;
                // The frame is stored before it is sent, so the open handler can resend it later;
                // a null frame clears the stored one.
                store.submitAndWait(new StoreWriteCallable(store, frame, 1));
                if (session.state == 2) {
                    WebSocket socket = session.socket;
                    if (socket != null && frame != null) {
                        socket.send(frame);
                    }
                }
                return;
            }
            case 1: {
                session.state = 2;
                session.reconnectAttempt = 0;
                JSONObject openEvent = new JSONObject();
                try {
                    openEvent.put("id", session.id);
                    openEvent.put("type", "open");
                    openEvent.put("ts", System.currentTimeMillis());
                    String protocol = this.value;
                    // A null protocol is reported as an empty string.
                    openEvent.put("protocol", protocol == null ? "" : protocol);
                } catch (JSONException e) {
                }
                session.bridge.postToMain(openEvent, false);
                MessageStore store = session.store;
                // The stored subscribe frame is sent before flushQueue and replayStored run.
                String storedSubscribe = (String) store.submitAndWait(new StoreReadCallable(store, 1));
                if (storedSubscribe != null) {
                    WebSocket socket = session.socket;
                    if (socket != null) {
                        socket.send(storedSubscribe);
                    }
                }
                session.flushQueue();
                session.replayStored();
                return;
            }
            case 2:
                this.session.enqueueMessage("binary", this.value);
                return;
            case 3:
                this.session.enqueueMessage("text", this.value);
                return;
            case 4: {
                MessageStore store = this.session.store;
                // StoreWriteCallable kind 0 removes and tombstones this mid; an unknown mid
                // changes nothing.
                store.submitAndWait(new StoreWriteCallable(store, this.value, 0));
                return;
            }
            default: {
                MessageStore store = session.store;
                // The payload gets an oid and a line in the outbound log even while the socket is
                // not open.
                store.submitAndWait(new StoreWriteCallable(store, this.value, 2));
                if (session.state == 2) {
                    session.flushQueue();
                }
                return;
            }
        }
    }
}
