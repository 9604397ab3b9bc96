// Stand-in for ML Kit's TextRecognition entry point (its recognizers run only on a device).
package com.google.mlkit.vision.text;

public final class TextRecognition {
    private TextRecognition() {
    }

    public static TextRecognizer getClient(TextRecognizerOptionsInterface options) {
        return new TextRecognizer(options.getTesseractLanguage());
    }
}
