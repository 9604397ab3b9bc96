/*
 * Holds one speech-recognition session: the options it was started with, the platform recognizer
 * currently listening, and flags that later steps read. Starting and restarting go through
 * SpeechEngineTask, and restart posts that task only after releasing the old recognizer. Every
 * ending path runs through finish, which emits the closing events and then calls destroy. destroy
 * releases the recognizer and removes the engine from SpeechService.engines.
 */
package app.web;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** One recognition session of SpeechService: its platform SpeechRecognizer, its options and its state. */
public final class SpeechEngine {
    public final SpeechService service;
    public final String recognizerId;
    public final boolean emitEvents;
    public final String lang;
    public final boolean continuous;
    public final boolean interimResults;
    public final int maxAlternatives;
    /**
     * Null before the first start and after releaseRecognizer; stopRecognizer treats null as not
     * yet listening.
     */
    public SpeechRecognizer recognizer;
    public boolean destroyed;
    public boolean stopRequested;
    public boolean abortRequested;
    public boolean restarting;
    public boolean ignoreErrors;
    public boolean audioStarted;
    public boolean soundStarted;
    public boolean speechStarted;
    /** The final alternatives of each utterance so far. */
    public final List<JSONArray> results = new ArrayList<>();

    public SpeechEngine(SpeechService service, String recognizerId, boolean emitEvents, String lang, boolean continuous, boolean interimResults, int maxAlternatives) {
        this.service = service;
        this.recognizerId = recognizerId;
        this.emitEvents = emitEvents;
        this.lang = lang;
        this.continuous = continuous;
        this.interimResults = interimResults;
        this.maxAlternatives = maxAlternatives;
    }

    public Intent buildIntent() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, service.context.getPackageName());
        // A null or empty lang leaves the extra out, so the recognizer's default language applies.
        if (lang != null && !lang.isEmpty()) intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, lang);
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, interimResults);
        // The same limit also caps the list built by extractResults.
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, maxAlternatives);
        return intent;
    }

    /** A fresh recognizer for the next utterance (SpeechEngineTask 2). */
    public void startListening() {
        new SpeechEngineTask(this, 2).run();
    }

    /** Continuous sessions listen again: the old recognizer goes (its late callbacks are ignored) and a new one starts. */
    public void restart() {
        restarting = true;
        ignoreErrors = true;
        // The old recognizer is destroyed now, and the new start is posted so it runs on a later
        // pass of the main loop.
        releaseRecognizer();
        service.post(new SpeechEngineTask(this, 1));
    }

    /** A stop that will get no final result ends the session at once. */
    public void stopListening() {
        finish();
    }

    public void fail(String code, String message) {
        service.sendError(recognizerId, code, message, emitEvents);
        finish();
    }

    /** The session is over: the end of each part that started, then "end". */
    public void finish() {
        // The destroyed check makes the closing events go out at most once, though fail still
        // sends its error first.
        if (destroyed) return;
        // End events come in the reverse of their start order, and only for parts that began. For
        // example, with only audio started, the page gets audioend then end.
        if (speechStarted) SpeechService.emit(service, recognizerId, emitEvents, "speechend");
        if (soundStarted) SpeechService.emit(service, recognizerId, emitEvents, "soundend");
        if (audioStarted) SpeechService.emit(service, recognizerId, emitEvents, "audioend");
        SpeechService.emit(service, recognizerId, emitEvents, "end");
        destroy();
    }

    public void destroy() {
        if (destroyed) return;
        destroyed = true;
        releaseRecognizer();
        // The identity check leaves a newer engine registered under the same id untouched.
        if (service.engines.get(recognizerId) == this) service.engines.remove(recognizerId);
    }

    void releaseRecognizer() {
        if (recognizer != null) {
            recognizer.destroy();
            recognizer = null;
        }
    }

    /** A result event: this utterance's alternatives; resultIndex counts the final results before it. */
    public void emitResults(JSONArray alternatives, boolean isFinal) {
        try {
            // Example: with two final results stored, an interim result for the third utterance
            // carries resultIndex 2.
            service.dispatch(recognizerId, emitEvents, new JSONObject().put("type", "result").put("isFinal", isFinal)
                    .put("resultIndex", results.size()).put("alternatives", alternatives));
        } catch (JSONException ignored) {
        }
    }

    /** The recognizer's texts with their confidence scores, at most maxAlternatives of them. */
    public static JSONArray extractResults(SpeechEngine engine, Bundle bundle) {
        JSONArray alternatives = new JSONArray();
        ArrayList<String> texts = bundle == null ? null : bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // A null bundle or a bundle with no result texts gives an empty array.
        if (texts == null) return alternatives;
        float[] scores = bundle.getFloatArray(SpeechRecognizer.CONFIDENCE_SCORES);
        // Example: three texts with maxAlternatives 2 and scores [0.9] give two entries, the
        // second with confidence 0.
        for (int i = 0; i < texts.size() && i < engine.maxAlternatives; i++) {
            try {
                alternatives.put(new JSONObject().put("transcript", texts.get(i))
                        .put("confidence", scores != null && i < scores.length ? scores[i] : 0));
            } catch (JSONException ignored) {
            }
        }
        return alternatives;
    }

    /** Nothing was heard: continuous sessions listen again, others end with no-speech. */
    public static void handleNoSpeech(SpeechEngine engine) {
        // A continuous session that was not aborted restarts without sending any error.
        if (engine.continuous && !engine.abortRequested) engine.restart();
        else engine.fail("no-speech", SpeechService.errorMessage(SpeechRecognizer.ERROR_NO_MATCH));
    }
}
