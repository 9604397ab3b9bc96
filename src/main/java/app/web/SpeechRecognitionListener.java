/*
 * Forwards Android speech recognizer callbacks to its SpeechEngine and turns them into web-style
 * events on the SpeechService. The start callbacks emit audiostart, soundstart and speechstart
 * only while the matching engine flag is unset. Results are extracted into an array of
 * alternatives, and final ones are emitted and kept before the engine finishes or restarts for
 * continuous listening. Errors are mapped to web speech error codes: no-match and timeout are
 * treated as no speech, and busy errors in continuous mode lead to a restart. Every callback that
 * does work first returns early if the engine is destroyed.
 */
package app.web;

import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

import org.json.JSONArray;

public final class SpeechRecognitionListener implements RecognitionListener {
    public final SpeechEngine owner;

    public SpeechRecognitionListener(SpeechEngine speechEngine) {
        this.owner = speechEngine;
    }

    @Override
    public final void onBeginningOfSpeech() {
        SpeechEngine speechEngine = this.owner;
        boolean emitEvents = speechEngine.emitEvents;
        String recognizerId = speechEngine.recognizerId;
        SpeechService speechService = speechEngine.service;
        if (speechEngine.destroyed) return;
        // soundstart always comes before speechstart, and each flag stays set, so a repeated
        // beginning emits nothing new.
        if (!speechEngine.soundStarted) {
            speechEngine.soundStarted = true;
            SpeechService.emit(speechService, recognizerId, emitEvents, "soundstart");
        }
        if (speechEngine.speechStarted) return;
        speechEngine.speechStarted = true;
        SpeechService.emit(speechService, recognizerId, emitEvents, "speechstart");
    }

    @Override
    public final void onBufferReceived(byte[] buffer) {
    }

    @Override
    public final void onEndOfSpeech() {
    }

    @Override
    public final void onError(int error) {
        SpeechEngine speechEngine = this.owner;
        // Errors are dropped while ignoreErrors is set; SpeechEngineTask clears it after starting
        // a new recognizer.
        if (speechEngine.destroyed || speechEngine.ignoreErrors) {
            return;
        }
        // After a stop request these are reported as no-speech and listening stops; otherwise
        // handleNoSpeech decides.
        if (error == SpeechRecognizer.ERROR_NO_MATCH || error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT) {
            if (speechEngine.stopRequested) {
                speechEngine.service.sendError(speechEngine.recognizerId, "no-speech", SpeechService.errorMessage(error), speechEngine.emitEvents);
                speechEngine.stopListening();
                return;
            }
            SpeechEngine.handleNoSpeech(speechEngine);
            return;
        }
        if (error == SpeechRecognizer.ERROR_RECOGNIZER_BUSY && speechEngine.continuous && (speechEngine.audioStarted || speechEngine.soundStarted)) {
            // Busy error in continuous mode after audio began: restart instead of reporting
            speechEngine.restart();
            return;
        }
        // All other codes give audio-capture.
        String code = error == SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS ? "not-allowed"
                : (error == SpeechRecognizer.ERROR_RECOGNIZER_BUSY || error == SpeechRecognizer.ERROR_TOO_MANY_REQUESTS || error == SpeechRecognizer.ERROR_CANNOT_CHECK_SUPPORT) ? "service-not-allowed"
                : (error == SpeechRecognizer.ERROR_LANGUAGE_UNAVAILABLE || error == SpeechRecognizer.ERROR_LANGUAGE_NOT_SUPPORTED) ? "language-not-supported" : "audio-capture";
        // A busy error reaching this point (not continuous, or no audio yet) maps to
        // service-not-allowed, while for example ERROR_NETWORK falls through to audio-capture.
        speechEngine.fail(code, SpeechService.errorMessage(error));
    }

    @Override
    public final void onEvent(int eventType, Bundle bundle) {
    }

    @Override
    public final void onPartialResults(Bundle bundle) {
        SpeechEngine speechEngine = this.owner;
        // Interim results are emitted only when interimResults was requested; they are marked
        // non-final and are not stored.
        if (!speechEngine.destroyed && speechEngine.interimResults) {
            JSONArray alternatives = SpeechEngine.extractResults(speechEngine, bundle);
            if (alternatives.length() == 0) {
                return;
            }
            this.owner.emitResults(alternatives, false);
        }
    }

    @Override
    public final void onReadyForSpeech(Bundle bundle) {
        SpeechEngine speechEngine = this.owner;
        // audiostart is emitted only while audioStarted is unset, so later ready callbacks add
        // nothing.
        if (speechEngine.destroyed || speechEngine.audioStarted) {
            return;
        }
        speechEngine.audioStarted = true;
        SpeechService.emit(speechEngine.service, speechEngine.recognizerId, speechEngine.emitEvents, "audiostart");
    }

    @Override
    public final void onResults(Bundle bundle) {
        SpeechEngine speechEngine = this.owner;
        if (speechEngine.destroyed || speechEngine.ignoreErrors) {
            return;
        }
        // An empty result set is handled like no speech instead of being emitted.
        JSONArray alternatives = SpeechEngine.extractResults(speechEngine, bundle);
        if (alternatives.length() == 0) {
            SpeechEngine.handleNoSpeech(speechEngine);
            return;
        }
        speechEngine.emitResults(alternatives, true);
        // Final alternatives are appended to results after being emitted.
        speechEngine.results.add(alternatives);
        // Single-shot listening, or a pending stop or abort, ends the session; continuous
        // listening restarts the recognizer for the next utterance.
        if (!speechEngine.continuous || speechEngine.stopRequested || speechEngine.abortRequested) {
            speechEngine.finish();
        } else {
            speechEngine.restart();
        }
    }

    @Override
    public final void onRmsChanged(float rmsdB) {
    }
}
