package app.web;

/**
 * Deferred start. The session id, flags and attempt count are fixed at construction and passed
 * unchanged to startRecognizer for the fixed recognizer id.
 */
public final class SpeechStartTask implements Runnable {
    public final SpeechService service;
    public final String sessionId;
    public final boolean continuous;
    public final boolean interim;
    public final int attempt;

    public SpeechStartTask(SpeechService speechService, String str, boolean z, boolean z2, int i) {
        this.service = speechService;
        this.sessionId = str;
        this.continuous = z;
        this.interim = z2;
        this.attempt = i;
    }

    @Override
    public final void run() {
        this.service.startRecognizer("__speechrecognition_url__", true, this.sessionId, this.continuous, this.interim, this.attempt);
    }
}
