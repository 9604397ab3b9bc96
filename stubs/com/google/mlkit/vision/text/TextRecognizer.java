// Stand-in for ML Kit's on-device text recognizer: hands the image to Debian's tesseract and reads back its text.
package com.google.mlkit.vision.text;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TextRecognizer implements java.io.Closeable {
    private static final ExecutorService WORKER = Executors.newCachedThreadPool();

    private final String language;
    private volatile boolean closed;

    TextRecognizer(String language) {
        this.language = language;
    }

    public Task<Text> process(InputImage image) {
        if (closed) return Tasks.forException(new IllegalStateException("recognizer is closed"));
        Bitmap bitmap = image.getUprightBitmap();
        return Tasks.call(WORKER, () -> new Text(runTesseract(bitmap)));
    }

    private String runTesseract(Bitmap bitmap) throws IOException, InterruptedException {
        File png = File.createTempFile("ocr", ".png");
        try {
            try (FileOutputStream out = new FileOutputStream(png)) {
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) throw new IOException("could not encode image");
            }
            Process process = new ProcessBuilder("tesseract", png.getPath(), "stdout", "-l", language)
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                in.transferTo(text);
            }
            if (process.waitFor() != 0) throw new IOException("tesseract failed for language " + language);
            return text.toString(StandardCharsets.UTF_8);
        } finally {
            png.delete();
        }
    }

    @Override
    public void close() {
        closed = true;
    }
}
