/*
 * Keeps one SpeechEngine per recognizer id and sends every recognition event to the page as JSON
 * through MainActivity.sendJsEvent. Starting registers the engine before the microphone permission
 * check, so stop or abort can reach it while the permission answer is pending. Stop and abort set
 * flags on the engine, then either end it or act on its recognizer.
 */
package app.web;

import android.Manifest;
import android.os.Handler;
import android.os.Looper;
import android.speech.SpeechRecognizer;

import com.karumi.dexter.Dexter;
import com.pelnorex.leaguesheet.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.bridge2.SinglePermissionHandler;

/**
 * The page's speech recognition (Web Speech style): one SpeechEngine per recognizer id, all run on
 * the main thread. Sessions started by URL (emit true) answer window.onSpeechRecognitionEvent;
 * sessions started through SpeechMessageBridge answer window.onSpeechMessage. Each event carries
 * recognizerId and type.
 */
public final class SpeechService {
    public static SpeechService instance;

    public final MainActivity context;
    /**
     * At most one engine per id: startRecognizer replaces an existing one, and
     * SpeechEngine.destroy removes its own entry.
     */
    public final Map<String, SpeechEngine> engines = new HashMap<>();
    public final Handler handler = new Handler(Looper.getMainLooper());

    public SpeechService(MainActivity activity) {
        this.context = activity;
    }

    /** Runs the step later on the main thread. */
    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    /** Runs the step on the main thread: at once when called there, else queued. */
    public void enqueue(Runnable runnable) {
        // Example: a call from a binder thread is posted, while a call from the main thread runs
        // before enqueue returns.
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run();
        else handler.post(runnable);
    }

    /** A new session replaces one under the same id; the recognizer starts once the microphone is allowed. */
    public void startRecognizer(String id, boolean emit, String lang, boolean continuous, boolean interim, int maxAlternatives) {
        SpeechEngine old = engines.get(id);
        // The replaced engine is destroyed, not finished, so it sends no end event.
        if (old != null) old.destroy();
        SpeechEngine engine = new SpeechEngine(this, id, emit, lang, continuous, interim, maxAlternatives);
        engines.put(id, engine);
        // Dexter checks RECORD_AUDIO. The engine's start step, SpeechEngineTask with 2, is handed
        // to SinglePermissionHandler together with this service.
        Dexter.withContext(context)
                .withPermission(Manifest.permission.RECORD_AUDIO)
                .withListener(new SinglePermissionHandler(new SpeechEngineTask(engine, 2), this))
                .check();
    }

    /** A listening recognizer is asked for its final result; a session not listening yet ends at once. */
    public void stopRecognizer(String id) {
        SpeechEngine engine = engines.get(id);
        if (engine == null) return;
        // The flag is set before the restarting check, so a stop that arrives during a restart is
        // not lost.
        engine.stopRequested = true;
        // A pending restart sees the flag and ends the session (SpeechEngineTask 1).
        if (engine.restarting) return;
        if (engine.recognizer == null) engine.stopListening();
        else engine.recognizer.stopListening();
    }

    /** Abort: the recognizer is cancelled and the session ends without results. */
    public void cancelRecognizer(String id) {
        SpeechEngine engine = engines.get(id);
        if (engine == null) return;
        engine.abortRequested = true;
        // ignoreErrors is set before finish, which destroys the recognizer through destroy.
        engine.ignoreErrors = true;
        engine.finish();
    }

    public void sendError(String id, String code, String message, boolean emit) {
        // An error event carries the code as error and the text as message, for example no-speech
        // with no_match.
        try {
            dispatch(id, emit, new JSONObject().put("type", "error").put("error", code).put("message", message));
        } catch (JSONException ignored) {
        }
    }

    public static void emit(SpeechService service, String id, boolean emit, String type) {
        try {
            // The event holds only its type plus the id that dispatch adds.
            service.dispatch(id, emit, new JSONObject().put("type", type));
        } catch (JSONException ignored) {
        }
    }

    public void dispatch(String id, boolean emit, JSONObject event) throws JSONException {
        // Every event is stamped with the id here, which changes the passed object.
        event.put("recognizerId", id);
        context.sendJsEvent(emit ? "onSpeechRecognitionEvent" : "onSpeechMessage", event.toString());
    }

    /** SpeechRecognizer error codes by name. */
    public static String errorMessage(int error) {
        switch (error) {
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT: return "network_timeout";
            case SpeechRecognizer.ERROR_NETWORK: return "network";
            case SpeechRecognizer.ERROR_AUDIO: return "audio";
            case SpeechRecognizer.ERROR_SERVER: return "server";
            case SpeechRecognizer.ERROR_CLIENT: return "client";
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT: return "speech_timeout";
            case SpeechRecognizer.ERROR_NO_MATCH: return "no_match";
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY: return "recognizer_busy";
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS: return "insufficient_permissions";
            case SpeechRecognizer.ERROR_TOO_MANY_REQUESTS: return "too_many_requests";
            case SpeechRecognizer.ERROR_SERVER_DISCONNECTED: return "server_disconnected";
            case SpeechRecognizer.ERROR_LANGUAGE_NOT_SUPPORTED: return "language_not_supported";
            case SpeechRecognizer.ERROR_LANGUAGE_UNAVAILABLE: return "language_unavailable";
            case SpeechRecognizer.ERROR_CANNOT_CHECK_SUPPORT: return "cannot_check_support";
            // Unlisted codes keep their number; for example, 99 gives "error_99".
            default: return "error_" + error;
        }
    }

    /** "1", "true", "yes" and "on" (any case) are true; anything else, or none, is false. */
    public static boolean parseFlag(String value) {
        if (value == null) return false;
        // Surrounding spaces are trimmed first, so " Yes " is true, while "2" or "y" is false.
        String v = value.trim().toLowerCase();
        return v.equals("1") || v.equals("true") || v.equals("yes") || v.equals("on");
    }
}
