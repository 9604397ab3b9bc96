package app.web;

import android.webkit.WebView;

import java.util.concurrent.atomic.AtomicBoolean;

// VisualStateCallback that flips a flag on the first completed visual state
public final class VisualStateCallbackImpl extends WebView.VisualStateCallback {
    public final CameraState owner;
    /**
     * Once true, the flag stays true. owner and the timestamp are not read.
     */
    public final AtomicBoolean onComplete;

    public VisualStateCallbackImpl(CameraState owner, AtomicBoolean onComplete) {
        this.owner = owner;
        this.onComplete = onComplete;
    }

    @Override
    public final void onComplete(long timestamp) {
        // Only the first completion flips the flag.
        this.onComplete.compareAndSet(false, true);
    }
}
