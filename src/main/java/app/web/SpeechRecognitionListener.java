package app.web;

import android.os.Bundle;
import android.speech.RecognitionListener;

import org.json.JSONArray;

/**
 * Forwards recognizer callbacks to the owning SpeechEngine. Every handler does nothing once the
 * engine is destroyed.
 */
public final class SpeechRecognitionListener implements RecognitionListener {
    public final SpeechEngine owner;

    public SpeechRecognitionListener(SpeechEngine speechEngine) {
        this.owner = speechEngine;
    }

    @Override
    public final void onBeginningOfSpeech() {
        SpeechEngine speechEngine = this.owner;
        boolean z = speechEngine.emitEvents;
        String str = speechEngine.recognizerId;
        SpeechService speechService = speechEngine.service;
        if (speechEngine.destroyed) return;
        // soundstart always comes before speechstart, and each fires only while its flag is still
        // false.
        if (!speechEngine.soundStarted) {
            speechEngine.soundStarted = true;
            SpeechService.emit(speechService, str, z, "soundstart");
        }
        if (speechEngine.speechStarted) return;
        speechEngine.speechStarted = true;
        SpeechService.emit(speechService, str, z, "speechstart");
    }

    @Override
    public final void onBufferReceived(byte[] bArr) {
    }

    @Override
    public final void onEndOfSpeech() {
    }

    @Override
    public final void onError(int i) {
        SpeechEngine speechEngine = this.owner;
        if (speechEngine.destroyed || speechEngine.ignoreErrors) {
            return;
        }
        // 7 is ERROR_NO_MATCH and 6 is ERROR_SPEECH_TIMEOUT. After a stop request they are
        // reported as no-speech and listening stops; otherwise handleNoSpeech decides.
        if (i == 7 || i == 6) {
            if (speechEngine.stopRequested) {
                String str = speechEngine.recognizerId;
                boolean z = speechEngine.emitEvents;
                speechEngine.service.sendError(str, "no-speech", SpeechService.errorMessage(i), z);
                speechEngine.stopListening();
                return;
            }
            SpeechEngine.handleNoSpeech(speechEngine);
            return;
        }
        if (i == 8 && speechEngine.continuous && (speechEngine.audioStarted || speechEngine.soundStarted)) {
            // Busy error in continuous mode after audio began: restart instead of reporting
            speechEngine.restart();
            return;
        }
        // 9 (insufficient permissions) gives not-allowed. 8, 10 (too many requests) and 14 give
        // service-not-allowed. 12 and 13 give language-not-supported. All other codes give
        // audio-capture.
        String str2 = i == 9 ? "not-allowed" : (i == 8 || i == 10 || i == 14) ? "service-not-allowed" : (i == 13 || i == 12) ? "language-not-supported" : "audio-capture";
        speechEngine.fail(str2, SpeechService.errorMessage(i));
    }

    @Override
    public final void onEvent(int i, Bundle bundle) {
    }

    @Override
    public final void onPartialResults(Bundle bundle) {
        SpeechEngine speechEngine = this.owner;
        // Partial results are sent only when interimResults is set. Empty lists are skipped, and
        // results are passed with false, where onResults passes true.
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
        if (speechEngine.destroyed || speechEngine.audioStarted) {
            return;
        }
        speechEngine.audioStarted = true;
        SpeechService.emit(speechEngine.service, speechEngine.recognizerId, speechEngine.emitEvents, "audiostart");
    }

    @Override
    public final void onResults(Bundle bundle) {
        SpeechEngine speechEngine = this.owner;
        // ignoreErrors also suppresses results. An empty list is handled as no speech.
        if (speechEngine.destroyed || speechEngine.ignoreErrors) {
            return;
        }
        JSONArray alternatives = SpeechEngine.extractResults(speechEngine, bundle);
        if (alternatives.length() == 0) {
            SpeechEngine.handleNoSpeech(speechEngine);
            return;
        }
        speechEngine.emitResults(alternatives, true);
        speechEngine.results.add(alternatives);
        // Final alternatives are kept in results. Single-shot sessions, or any stop or abort,
        // finish here; continuous ones restart for the next utterance.
        if (!speechEngine.continuous || speechEngine.stopRequested || speechEngine.abortRequested) {
            speechEngine.finish();
        } else {
            speechEngine.restart();
        }
    }

    @Override
    public final void onRmsChanged(float f) {
    }
}
