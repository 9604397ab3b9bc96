/*
 * JavaScript bridge that parses a JSON message holding action, recognizerId and optional config,
 * then queues a SpeechMessageTask on the SpeechService. Null messages, unparsable messages and
 * messages without a recognizerId are dropped.
 */
package app.web;

import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

public final class SpeechMessageBridge {
    public final SpeechService service;

    public SpeechMessageBridge(SpeechService speechService) {
        this.service = speechService;
    }

    @JavascriptInterface
    public void postMessage(String message) {
        if (message == null) return;
        String action;
        String recognizerId;
        JSONObject config;
        try {
            JSONObject json = new JSONObject(message);
            // A missing action defaults to empty; config is null when it is absent or not an
            // object.
            action = json.optString("action", "");
            recognizerId = json.optString("recognizerId", "");
            config = json.optJSONObject("config");
        } catch (JSONException unused) {
            return;
        }
        if (recognizerId.isEmpty()) return;
        this.service.enqueue(new SpeechMessageTask(this, action, config, recognizerId));
    }
}
