/*
 * Runnable that applies one speech command to SpeechService, chosen by action. Action 0 destroys
 * every engine and empties the engine map. Action 1 stops and action 2 cancels the recognizer with
 * the fixed id, and any other value sends an audio-capture error for that id.
 */
package app.web;

import java.util.ArrayList;
import java.util.Iterator;

public final class SpeechActionTask implements Runnable {
    public final SpeechService service;

    public SpeechActionTask(SpeechService speechService, int action) {
        this.action = action;
        this.service = speechService;
    }

    @Override
    public final void run() {
        SpeechService speechService = this.service;
        switch (this.action) {
            case 0:
                // The loop walks a copy of the values, so it does not iterate the live map while
                // engines are destroyed.
                Iterator it = new ArrayList(speechService.engines.values()).iterator();
                while (it.hasNext()) {
                    ((SpeechEngine) it.next()).destroy();
                }
                speechService.engines.clear();
                return;
            case 1:
                speechService.stopRecognizer("__speechrecognition_url__");
                return;
            case 2:
                speechService.cancelRecognizer("__speechrecognition_url__");
                return;
            default:
                speechService.sendError("__speechrecognition_url__", "audio-capture", "unknown_command", true);
                return;
        }
    }

    public final int action;
}
