// Stand-in for ML Kit's recognizer options type: each script's options name the tesseract language that reads it.
package com.google.mlkit.vision.text;

public interface TextRecognizerOptionsInterface {
    /** Tesseract's name for the script's language data (e.g. "eng"). */
    String getTesseractLanguage();
}
