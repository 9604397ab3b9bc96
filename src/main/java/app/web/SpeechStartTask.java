package app.web;

/**
 * Deferred start. The language, flags and maxAlternatives are fixed at construction and passed
 * unchanged to startRecognizer for the fixed recognizer id.
 */
public final class SpeechStartTask implements Runnable {
    public final SpeechService service;
    public final String lang;
    public final boolean continuous;
    public final boolean interim;
    public final int maxAlternatives;

    public SpeechStartTask(SpeechService speechService, String lang, boolean continuous, boolean interim, int maxAlternatives) {
        this.service = speechService;
        this.lang = lang;
        this.continuous = continuous;
        this.interim = interim;
        this.maxAlternatives = maxAlternatives;
    }

    @Override
    public final void run() {
        this.service.startRecognizer("__speechrecognition_url__", true, this.lang, this.continuous, this.interim, this.maxAlternatives);
    }
}
