package app.web;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import java.util.UUID;

/**
 * Stash for a capture to be re-delivered after page recovery (MainActivity.captureRecoveryState,
 * which ChromeClient resets for each file chooser request).
 */
public final class MediaCapture {
    public volatile String pageUrl;
    /** Where the camera app writes the photo or video being taken for the file chooser. */
    public volatile Uri capturedImage;
    public volatile Uri capturedVideo;
    public volatile boolean captureStarted;
    public volatile String stashedCapture;
    public volatile String captureId;
    public volatile long stashedAt;
    public volatile boolean delivered;

    /**
     * Content URIs ask the resolver first; otherwise the lowercased path extension decides, so
     * "CLIP.MP4" gives video/mp4. Anything else, or any error, gives image/jpeg.
     */
    public static String resolveMimeType(Context context, Uri uri) {
        try {
            if ("content".equals(uri.getScheme())) {
                String type = context.getContentResolver().getType(uri);
                if (type != null) {
                    return type;
                }
            }
            String path = uri.getPath() != null ? uri.getPath().toLowerCase() : "";
            if (path.endsWith(".mp4")) {
                return "video/mp4";
            }
            if (path.endsWith(".png")) {
                return "image/png";
            }
            return "image/jpeg";
        } catch (Throwable th) {
            return "image/jpeg";
        }
    }

    public final void stashCapture(String capture) {
        // A null or empty capture leaves the earlier stash untouched.
        if (capture == null || capture.isEmpty()) {
            return;
        }
        this.stashedCapture = capture;
        this.captureId = UUID.randomUUID().toString();
        // Each stash gets a new id and an elapsedRealtime stamp unaffected by wall-clock changes,
        // and delivered is reset to false.
        this.stashedAt = SystemClock.elapsedRealtime();
        this.delivered = false;
        Log.i("CaptureRecovery", "Capture stashed for re-delivery after page recovery");
    }
}
