package app.tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import app.renronex.ReconnectingSocket;
import app.renronex.SessionTask;
import app.renronex.WebRenroNex;

/**
 * Small jobs posted to a thread or the UI thread, chosen by kind: 18 hands a network change to
 * each websocket session, 20 runs a websocket command posted by the page.
 */
public final class ScheduledCommand implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object arg;

    public ScheduledCommand(int kind, Object owner, Object arg) {
        this.kind = kind;
        this.owner = owner;
        this.arg = arg;
    }

    @Override
    public void run() {
        switch (kind) {
            case 18: {
                // On the bridge worker: mode 12 (network back) reconnects and flushes, 13 (lost) cancels.
                WebRenroNex bridge = (WebRenroNex) owner;
                for (Object session : new ArrayList<>(bridge.sessions.values())) {
                    SessionTask.scheduleTasks((Integer) arg, (ReconnectingSocket) session);
                }
                return;
            }
            case 20: {
                // JsBridge.post: {"cmd":..,"rid":..,"id":..,...} runs like websocket://cmd?rid=..&id=..
                WebRenroNex bridge = (WebRenroNex) owner;
                JSONObject message;
                try {
                    message = new JSONObject((String) arg);
                } catch (Exception e) {
                    bridge.sendError(null, "bad_message");
                    return;
                }
                Map<String, String> args = new HashMap<>();
                for (Iterator<String> it = message.keys(); it.hasNext(); ) {
                    String key = it.next();
                    args.put(key, message.optString(key));
                }
                bridge.runCommand(args.get("cmd"), args.get("rid"), args);
                return;
            }
            default:
                throw new IllegalArgumentException("unknown command kind " + kind);
        }
    }
}
