// Stand-in for CameraX's ImageCapture (see ProcessCameraProvider): a picture is the device's current frame saved as JPEG.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.function.IntFunction;

public final class ImageCapture {
    public static final int ERROR_FILE_IO = 1;
    public static final int ERROR_CAPTURE_FAILED = 2;
    public static final int ERROR_CAMERA_CLOSED = 3;

    private final int jpegQuality;
    private volatile IntFunction<Bitmap> device;
    private volatile int lensFacing;

    ImageCapture(int jpegQuality) {
        this.jpegQuality = jpegQuality;
    }

    /** Called by ProcessCameraProvider on bind (device set) and unbind (null). */
    public void bind(IntFunction<Bitmap> device, int lensFacing) {
        this.device = device;
        this.lensFacing = lensFacing;
    }

    public void takePicture(OutputFileOptions options, Executor executor, OnImageSavedCallback callback) {
        IntFunction<Bitmap> camera = device;
        int lens = lensFacing;
        executor.execute(() -> {
            // An unbound use case reports ERROR_CAMERA_CLOSED in this stub, whereas CameraX
            // reports ERROR_INVALID_CAMERA.
            if (camera == null) {
                callback.onError(new ImageCaptureException(ERROR_CAMERA_CLOSED, "Not bound to a valid Camera", null));
                return;
            }
            Bitmap frame = camera.apply(lens);
            if (frame == null) {
                callback.onError(new ImageCaptureException(ERROR_CAPTURE_FAILED, "No frame from the camera", null));
                return;
            }
            // This stub writes the frame with no EXIF data, unlike CameraX, which writes EXIF
            // metadata such as orientation into the file.
            try (FileOutputStream out = new FileOutputStream(options.file)) {
                if (!frame.compress(Bitmap.CompressFormat.JPEG, jpegQuality, out)) throw new IOException("JPEG encoding failed");
            } catch (IOException e) {
                callback.onError(new ImageCaptureException(ERROR_FILE_IO, "Failed to write the image", e));
                return;
            }
            callback.onImageSaved(new OutputFileResults(Uri.fromFile(options.file)));
        });
    }

    public static final class Builder {
        private int jpegQuality = 95;

        public Builder setJpegQuality(int jpegQuality) {
            if (jpegQuality < 1 || jpegQuality > 100) throw new IllegalArgumentException("jpegQuality must be 1..100");
            this.jpegQuality = jpegQuality;
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture(jpegQuality);
        }
    }

    /**
     * Only a File target exists here. CameraX also accepts MediaStore or OutputStream targets.
     */
    public static final class OutputFileOptions {
        final File file;

        OutputFileOptions(File file) {
            this.file = file;
        }

        public static final class Builder {
            private final File file;

            public Builder(File file) {
                this.file = file;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file);
            }
        }
    }

    public static final class OutputFileResults {
        private final Uri savedUri;

        OutputFileResults(Uri savedUri) {
            this.savedUri = savedUri;
        }

        public Uri getSavedUri() {
            return savedUri;
        }
    }

    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }
}
