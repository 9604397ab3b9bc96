/*
 * Runnable that moves a SpeechEngine through one step, selected by action. Action 0 reports a
 * permission denial. Action 1 ends a restart by stopping listening when a stop or abort is
 * pending, and by starting it otherwise. Any other action creates a fresh SpeechRecognizer,
 * attaches a listener and starts it with the engine's intent.
 */
package app.web;

import android.speech.SpeechRecognizer;

public final class SpeechEngineTask implements Runnable {
    public final SpeechEngine engine;

    public SpeechEngineTask(SpeechEngine speechEngine, int action) {
        this.action = action;
        this.engine = speechEngine;
    }

    @Override
    public final void run() {
        SpeechEngine speechEngine = this.engine;
        switch (this.action) {
            case 0:
                speechEngine.restarting = false;
                speechEngine.fail("not-allowed", "speech_recognition_denied");
                return;
            case 1:
                speechEngine.restarting = false;
                if (speechEngine.stopRequested || speechEngine.abortRequested) {
                    speechEngine.stopListening();
                    return;
                } else {
                    speechEngine.startListening();
                    return;
                }
            default:
                // A destroyed engine or a pending stop or abort means no recognizer is created.
                if (!speechEngine.destroyed && !speechEngine.stopRequested) {
                    if (speechEngine.abortRequested) {
                        return;
                    }
                    speechEngine.recognizer = SpeechRecognizer.createSpeechRecognizer(speechEngine.service.context);
                    speechEngine.recognizer.setRecognitionListener(new SpeechRecognitionListener(speechEngine));
                    try {
                        // If startListening throws, the engine fails with audio-capture;
                        // ignoreErrors is cleared afterwards in either case.
                        speechEngine.recognizer.startListening(speechEngine.buildIntent());
                    } catch (Exception e) {
                        speechEngine.fail("audio-capture", "audio_engine_failed");
                    }
                    // Once ignoreErrors is cleared, the listener's onError and onResults act on
                    // callbacks from this session.
                    speechEngine.ignoreErrors = false;
                    return;
                }
                return;
        }
    }

    public final int action;
}
