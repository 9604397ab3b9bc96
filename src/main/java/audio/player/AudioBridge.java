/*
 * Relays the page's audio commands to AudioService as intents, and turns the service's event
 * broadcasts into JSON objects for AudioEventQueue. reportEvent and reportError build events
 * locally and hand them to the same queue. One shared instance both sends commands and is the
 * registered receiver, so register must run before any reply can arrive. Each command arms a 3 s
 * watchdog on the main looper, and the next broadcast event disarms it.
 */
package audio.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.pelnorex.leaguesheet.audio.AudioService;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import xb.BridgeTask;

/**
 * Main-process side of the audio player: starts {@link AudioService} with the page's commands and
 * receives the service's event broadcasts, which it hands to {@link AudioEventQueue}.
 */
public final class AudioBridge extends BroadcastReceiver {

    /**
     * Public and settable, but getInstance creates it lazily on first use and then returns the
     * same object each time.
     */
    public static AudioBridge instance;

    public final Handler handler = new Handler(Looper.getMainLooper());
    /** Fires when no event comes back within 3 s of a command; cleared by any event. */
    public BridgeTask timeoutTask;
    /** The application context the receiver is registered on. */
    public Context registeredOn;

    public static synchronized AudioBridge getInstance() {
        if (instance == null) instance = new AudioBridge();
        return instance;
    }

    /** Registers this receiver for the service's events once, on the application context. */
    public void register(Context context) {
        Context app = context.getApplicationContext();
        // Contexts are compared by identity, so a second call with any context of the same
        // application returns here and the receiver is never registered twice on it.
        if (registeredOn == app) return;
        registeredOn = app;
        ContextCompat.registerReceiver(app, this,
                new IntentFilter("com.pelnorex.leaguesheet.audio.EVENT"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /** Starts AudioService with the action and each parameter as a string extra, and arms the 3 s watchdog. */
    public void sendCommand(Context context, String action, Map<String, String> params) {
        Intent intent = new Intent(context, AudioService.class).setAction(action);
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) intent.putExtra(e.getKey(), e.getValue());
        }
        // Only the latest command's watchdog stays armed: a new command cancels the pending one
        // before posting its own. Two quick commands therefore give one timeout, 3 s after the
        // second.
        if (timeoutTask != null) handler.removeCallbacks(timeoutTask);
        timeoutTask = new BridgeTask(4, this);
        handler.postDelayed(timeoutTask, 3000);
        // PLAY and PLAY_AT call startForeground in the service, so they start it as a foreground service.
        if ("com.pelnorex.leaguesheet.audio.PLAY".equals(action) || "com.pelnorex.leaguesheet.audio.PLAY_AT".equals(action)) {
            ContextCompat.startForegroundService(context, intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any broadcast event clears the watchdog, whether or not it answers the latest command.
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
        try {
            // A missing or unparsable payload throws inside the try, so that event is dropped
            // without reaching the queue.
            AudioEventQueue.dispatchEvent(new JSONObject(intent.getStringExtra("payload")));
        } catch (Exception ignored) {}
    }

    /** Sends an event of the given type, with an optional detail, to the page. */
    public static void reportEvent(String type, String detail) {
        try {
            // Events built here never pass through onReceive, so they leave a running watchdog
            // armed.
            JSONObject evt = new JSONObject().put("type", type);
            if (detail != null) evt.put("detail", detail);
            AudioEventQueue.dispatchEvent(evt);
        } catch (JSONException ignored) {}
    }

    /** Sends an error event, shaped like the service's own ({"type":"error","error":code}), to the page. */
    public static void reportError(String code, String detail) {
        try {
            JSONObject evt = new JSONObject().put("type", "error").put("error", code);
            if (detail != null) evt.put("detail", detail);
            AudioEventQueue.dispatchEvent(evt);
        } catch (JSONException ignored) {}
    }
}
